/*
 * Builds an empty Go project module. It takes its name, icon and description from the Go bundle
 * and icon set. After a new project's module is created, it stores the wizard's whole-GOPATH
 * indexing choice in the project libraries service. A static helper wraps that checkbox in a panel
 * with a tooltip.
 */
package com.selradex.project;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.wizard.GoEmptyProjectGeneratorPeer;
import com.selradex.wizard.GoNewEmptyProjectSettings;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.UI;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoModuleBuilder extends GoModuleBuilderBase<GoNewEmptyProjectSettings> {
  public GoModuleBuilder() {
    super(new GoEmptyProjectGeneratorPeer());
  }

  @Override
  protected void moduleCreated(@NotNull com.intellij.openapi.module.Module module, boolean isCreatingNewProject) {
    // Only new projects get the setting; adding a module to an existing project keeps the current
    // value.
    if (isCreatingNewProject) {
      GoProjectLibrariesService.getInstance(module.getProject()).setIndexEntireGopath(getSettings().indexEntireGoPath);
    }
  }

  @Override
  public String getPresentableName() {
    return GoBundle.message("go.wizard.name");
  }

  @Override
  public Icon getNodeIcon() {
    return GoIcons.ICON;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getDescription() {
    return GoBundle.message("go.wizard.description");
  }

  public static @NotNull JPanel createIndexGoPathCheckBoxPanel(@NotNull JBCheckBox indexEntireGoPathCheckBox) {
    return UI.PanelFactory.panel(indexEntireGoPathCheckBox)
      .withTooltip(GoBundle.message("go.index.entire.gopath.tooltip"))
      .createPanel();
  }
}
