// Stand-in for the host: AbstractBundle, texts read from a .properties resource bundle and formatted with MessageFormat.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractBundle {
  private static final Logger LOG = Logger.getInstance(AbstractBundle.class);

  private final String myPathToBundle;
  private final ClassLoader myClassLoader;
  private volatile ResourceBundle myBundle;

  protected AbstractBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myClassLoader = bundleClass.getClassLoader();
  }

  protected AbstractBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myClassLoader = AbstractBundle.class.getClassLoader();
  }

  protected @NotNull Locale getBundleLocale() {
    return Locale.getDefault();
  }

  private @NotNull ResourceBundle getResourceBundle() {
    ResourceBundle bundle = myBundle;
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(myPathToBundle, getBundleLocale(), myClassLoader);
      myBundle = bundle;
    }
    return bundle;
  }

  /** The text of {@code key}; with parameters it is formatted by MessageFormat. A missing key gives the key itself. */
  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    String value;
    try {
      value = getResourceBundle().getString(key);
    }
    catch (MissingResourceException e) {
      LOG.warn("No text for '" + key + "' in " + myPathToBundle);
      // A missing key gives the bare key and a warning in this stub, while the IntelliJ Platform's
      // bundles give the key between exclamation marks, as !key!.
      return key;
    }
    return params.length == 0 ? value : new MessageFormat(value, getBundleLocale()).format(params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(@NotNull String key) {
    return getResourceBundle().containsKey(key);
  }
}
