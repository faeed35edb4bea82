/*
 * Builds the wizard form for generators whose settings carry a flag for indexing the whole GOPATH.
 * When an SDK combo is supplied, the form puts the location and GOROOT grid above a checkbox
 * panel. The checkbox starts from the default project's stored indexing choice, and subclasses
 * read its state through isIndexGoPath when they build their settings.
 */
package com.selradex.wizard;

import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleBuilder;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoGopathBasedProjectGeneratorPeer<S extends GoNewGopathBasedProjectSettings> extends GoProjectGeneratorPeer<S> {
  /**
   * Stays null until a panel with an SDK combo is built, and isIndexGoPath treats null as
   * unchecked.
   */
  protected JBCheckBox myIndexEntireGoPathCheckBox;

  @NotNull
  @Override
  public JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                    @Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                    @Nullable GoSdkChooserCombo sdkCombo,
                                    @Nullable Project project) {
    if (sdkCombo != null) {
      myIndexEntireGoPathCheckBox = createIndexEntireGoPathCheckBox();
      return FormBuilder.createFormBuilder()
        .addComponent(createGridPanel(locationComponent, sdkCombo).resize().createPanel())
        .addComponent(GoModuleBuilder.createIndexGoPathCheckBoxPanel(myIndexEntireGoPathCheckBox))
        .getPanel();
    }
    else {
      // Without a combo nothing is shown and the checkbox is never created, so isIndexGoPath
      // reports false.
      return JBUI.Panels.simplePanel();
    }
  }

  @NotNull
  private static JBCheckBox createIndexEntireGoPathCheckBox() {
    // Reads the setting from the default project, so the checkbox starts at the stored default
    // rather than at any open project's value.
    Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    boolean indexEntireGopath = GoProjectLibrariesService.getInstance(defaultProject).isIndexEntireGopath();
    return new JBCheckBox(GoBundle.message("go.index.entire.gopath.checkbox"), indexEntireGopath);
  }

  protected boolean isIndexGoPath() {
    return myIndexEntireGoPathCheckBox != null && myIndexEntireGoPathCheckBox.isSelected();
  }
}
