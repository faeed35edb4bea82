// Stand-in for the host: LogConfigurationPanel, the Logs tab of a run configuration; it has no settings of its own to keep here.
package com.intellij.diagnostic.logging;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import org.jetbrains.annotations.NotNull;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class LogConfigurationPanel<T extends RunConfiguration> extends SettingsEditor<T> {
  @Override
  protected void resetEditorFrom(@NotNull T configuration) {
  }

  @Override
  protected void applyEditorTo(@NotNull T configuration) {
  }

  @Override
  protected @NotNull JComponent createEditor() {
    return new JPanel();
  }
}
