// Stand-in for the host: ConfigurableBase, a settings page made of a ConfigurableUi over a settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableBase<UI extends ConfigurableUi<S>, S> implements SearchableConfigurable {
  private final String myId;
  private final String myDisplayName;
  private final String myHelpTopic;
  private UI myUi;

  protected ConfigurableBase(@NotNull String id, @Nls @NotNull String displayName, @Nullable String helpTopic) {
    myId = id;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract @NotNull S getSettings();

  protected abstract UI createUi();

  @Override
  public final @NotNull String getId() {
    return myId;
  }

  @Override
  public @Nls String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public @Nullable String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public @Nullable JComponent createComponent() {
    if (myUi == null) myUi = createUi();
    return myUi.getComponent();
  }

  @Override
  public void reset() {
    if (myUi != null) myUi.reset(getSettings());
  }

  @Override
  public boolean isModified() {
    return myUi != null && myUi.isModified(getSettings());
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myUi != null) myUi.apply(getSettings());
  }

  @Override
  public void disposeUIResources() {
    if (myUi instanceof Disposable) Disposer.dispose((Disposable)myUi);
    myUi = null;
  }
}
