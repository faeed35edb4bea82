/*
 * Shows a modal dialog that lists modules by import path and lets the user pick one or more of
 * them. The constructor sorts the modules and builds the list before init() builds the panel.
 * Validation blocks OK until at least one module is selected. Callers read the chosen modules with
 * getSelectedModules.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;

public class VgoChooseModuleDialog extends DialogWrapper {
  private final JBList<VgoModule> myList;

  public VgoChooseModuleDialog(Project project, Collection<VgoModule> vgoModules) {
    super(project);

    // The list holds a copy of the modules sorted by import path, so the caller's collection order
    // does not matter.
    myList = new JBList<>(ContainerUtil.sorted(vgoModules, (m1, m2) -> Comparing.compare(m1.getImportPath(), m2.getImportPath())));
    setTitle(GoBundle.message("go.settings.modules.choose.module.dialog.title"));
    // init() builds the UI through createCenterPanel, which needs myList, so the list must be
    // assigned first.
    init();
  }

  @NotNull
  public List<VgoModule> getSelectedModules() {
    // Returns the selected modules in list order, which is the import-path order.
    return myList.getSelectedValuesList();
  }

  @Override
  protected @NotNull JComponent createCenterPanel() {
    // Allows several separate ranges to be selected, for example with Ctrl-click.
    myList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    myList.setCellRenderer(new ColoredListCellRenderer<>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList<? extends VgoModule> list, VgoModule value, int index, boolean selected, boolean hasFocus) {
        // Null values render as an empty cell.
        if (value != null) {
          @NlsSafe String importPath = value.getImportPath();
          append(importPath, SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
        }
      }
    });
    JBScrollPane component = new JBScrollPane(myList);
    component.setPreferredSize(JBUI.size(300, 200));
    return component;
  }

  @Override
  protected @NotNull List<ValidationInfo> doValidateAll() {
    // Keeps OK disabled and marks the list until at least one module is chosen.
    if (myList.getSelectedValuesList().isEmpty()) {
      return Collections.singletonList(new ValidationInfo(GoBundle.message("go.settings.modules.choose.module.validation.message"), myList));
    }
    return super.doValidateAll();
  }
}
