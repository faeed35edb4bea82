// Stand-in for the host: CatBoostJarCompletionModelProvider, a completion ranking model shipped as resources of the plug-in.
package com.intellij.internal.ml.catboost;

import com.intellij.internal.ml.completion.DecoratingItemsPolicy;
import com.intellij.lang.Language;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class CatBoostJarCompletionModelProvider {
  private final String myDisplayName;
  private final String myResourceDirectory;
  private final String myModelDirectory;

  protected CatBoostJarCompletionModelProvider(@NotNull String displayName, @NotNull String resourceDirectory, @NotNull String modelDirectory) {
    myDisplayName = displayName;
    myResourceDirectory = resourceDirectory;
    myModelDirectory = modelDirectory;
  }

  public abstract boolean isLanguageSupported(@NotNull Language language);

  public boolean isEnabledByDefault() {
    return false;
  }

  /** By default no item is marked. */
  public @NotNull DecoratingItemsPolicy getDecoratingPolicy() {
    return scores -> Collections.emptySet();
  }
}
