// Stand-in for the host: CodeStyleAbstractConfigurable, a code style settings page over a copy of the settings.
package com.intellij.application.options;

import javax.swing.JComponent;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleAbstractConfigurable implements Configurable {
  private final CodeStyleSettings mySettings;
  private final CodeStyleSettings myCloneSettings;
  private final String myDisplayName;
  private CodeStyleAbstractPanel myPanel;

  protected CodeStyleAbstractConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings cloneSettings,
                                          @Nls @NotNull String displayName) {
    mySettings = settings;
    myCloneSettings = cloneSettings;
    myDisplayName = displayName;
  }

  protected abstract @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings);

  protected final @NotNull CodeStyleSettings getCurrentSettings() {
    return mySettings;
  }

  @Override
  public @Nls String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public @Nullable JComponent createComponent() {
    myPanel = createPanel(myCloneSettings);
    return myPanel.getPanel();
  }

  @Override
  public boolean isModified() {
    return myPanel != null && myPanel.isModified(mySettings);
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel != null) myPanel.apply(mySettings);
  }

  @Override
  public void reset() {
    if (myPanel != null) myPanel.reset(mySettings);
  }
}
