// Stand-in for the host: CodeStyleConfigurableWrapper, the code style settings page of a language in the settings tree.
package com.intellij.application.options;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeStyleConfigurableWrapper implements SearchableConfigurable {
  private final Configurable myConfigurable;
  private final String myLanguageName;
  private String mySelectedTab;
  private JComponent myComponent;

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

  /** Shows the page's tab of that title, now if the page's tabs are made, else once they are. */
  public void selectTab(@NotNull String tab) {
    mySelectedTab = tab;
    showSelectedTab();
  }

  private void showSelectedTab() {
    if (mySelectedTab == null || !(myComponent instanceof JTabbedPane tabs)) return;
    int index = tabs.indexOfTab(mySelectedTab);
    if (index >= 0) tabs.setSelectedIndex(index);
  }

  @Override
  public String getDisplayName() {
    return myLanguageName;
  }

  @Override
  public @Nullable JComponent createComponent() {
    myComponent = myConfigurable.createComponent();
    showSelectedTab();
    return myComponent;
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
