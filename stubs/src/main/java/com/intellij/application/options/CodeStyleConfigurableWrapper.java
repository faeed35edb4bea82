// Stand-in for the host: CodeStyleConfigurableWrapper, the code style settings page of a language in the settings tree.
package com.intellij.application.options;

import javax.swing.JComponent;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeStyleConfigurableWrapper implements SearchableConfigurable {
  private final Configurable myConfigurable;
  private final String myLanguageName;
  private String mySelectedTab;

  public CodeStyleConfigurableWrapper(@NotNull String languageName, @NotNull Configurable configurable) {
    myLanguageName = languageName;
    myConfigurable = configurable;
  }

  public static @NotNull String getConfigurableId(@NotNull String configurableDisplayName) {
    return "preferences.sourceCode." + configurableDisplayName;
  }

  @Override
  public @NotNull String getId() {
    return getConfigurableId(myLanguageName);
  }

  /** Remembers the tab to show (the page is not on a screen). */
  public void selectTab(@NotNull String tab) {
    mySelectedTab = tab;
  }

  @Override
  public String getDisplayName() {
    return myLanguageName;
  }

  @Override
  public @Nullable JComponent createComponent() {
    return myConfigurable.createComponent();
  }

  @Override
  public boolean isModified() {
    return myConfigurable.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    myConfigurable.apply();
  }

  @Override
  public void reset() {
    myConfigurable.reset();
  }
}
