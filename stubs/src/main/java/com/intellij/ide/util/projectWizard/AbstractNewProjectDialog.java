// Stand-in for the host: AbstractNewProjectDialog, the new project dialog built from a root step: its pages listed, the chosen one shown, OK creates (not shown without a screen).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractNewProjectDialog extends DialogWrapper {
  private final CardLayout myCards = new CardLayout();
  private final JPanel myPages = new JPanel(myCards);
  private JList<AnAction> mySteps;

  protected AbstractNewProjectDialog() {
    super(null);
    setTitle("New Project");
    init();
  }

  protected abstract DefaultActionGroup createRootStep();

  /** The root step's pages in a list, the chosen page beside it. */
  @Override
  protected JComponent createCenterPanel() {
    AnAction[] steps = createRootStep().getChildren(null);
    for (int i = 0; i < steps.length; i++) myPages.add(((ProjectSettingsStepBase<?>)steps[i]).createPanel(), String.valueOf(i));
    mySteps = new JList<>(steps);
    DefaultListCellRenderer renderer = new DefaultListCellRenderer();
    mySteps.setCellRenderer((list, step, index, selected, focused) ->
                              renderer.getListCellRendererComponent(list, step.getTemplatePresentation().getText(), index, selected, focused));
    mySteps.addListSelectionListener(e -> myCards.show(myPages, String.valueOf(mySteps.getSelectedIndex())));
    mySteps.setSelectedIndex(0);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(mySteps, BorderLayout.WEST);
    panel.add(myPages, BorderLayout.CENTER);
    return panel;
  }

  /** The chosen page's problem, which keeps the dialog open. */
  @Override
  protected @Nullable ValidationInfo doValidate() {
    String problem = ((ProjectSettingsStepBase<?>)mySteps.getSelectedValue()).getProblem();
    return problem == null ? null : new ValidationInfo(problem);
  }

  /** Create: the chosen page (valid, as OK validates first) makes the project, and the dialog closes. */
  @Override
  protected void doOKAction() {
    ProjectSettingsStepBase<?> step = (ProjectSettingsStepBase<?>)mySteps.getSelectedValue();
    step.actionPerformed(AnActionEvent.createFromDataContext("NewProjectDialog", null, DataContext.EMPTY_CONTEXT));
    super.doOKAction();
  }
}
