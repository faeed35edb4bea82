// Stand-in for the host: the dialog of a refactoring, with Refactor and Preview buttons.
// Without a screen the dialog is never shown (see DialogWrapper); doAction runs the refactoring.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.refactoring.BaseRefactoringProcessor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class RefactoringDialog extends DialogWrapper {
  private final boolean myAddOpenInEditorCheckbox;
  private boolean myOpenInEditor = true;
  private boolean myPreviewUsages;
  private final List<ValidationInfo> myErrorInfos = new ArrayList<>();
  private final Action myPreviewAction = new AbstractAction("Preview") {
    @Override
    public void actionPerformed(ActionEvent e) {
      myPreviewUsages = true;
      doAction();
    }
  };

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent) {
    this(project, canBeParent, false);
  }

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent, boolean addOpenInEditorCheckbox) {
    super(project, canBeParent);
    myAddOpenInEditorCheckbox = addOpenInEditorCheckbox;
  }

  /** Runs the refactoring with what was chosen in the dialog. */
  protected abstract void doAction();

  /** Names the refactoring, e.g. for keys of its remembered choices; by default the dialog's class. */
  protected @NotNull String getRefactoringId() {
    return getClass().getName();
  }

  /** Runs the refactoring with a preview of its usages first. */
  protected final @NotNull Action getPreviewAction() {
    return myPreviewAction;
  }

  @Override
  protected void doOKAction() {
    doAction();
  }

  /** Runs the processor, previewing the usages if that was asked for; the dialog then closes, unless it was cancelled at the conflicts. */
  protected void invokeRefactoring(@NotNull BaseRefactoringProcessor processor) {
    processor.setPreviewUsages(myPreviewUsages);
    if (processor.run()) close(OK_EXIT_CODE);
  }

  /** Whether the result is to be opened in an editor (only if the dialog offers the choice). */
  public boolean isOpenInEditor() {
    return myAddOpenInEditorCheckbox && myOpenInEditor;
  }

  /** Keeps the problems of the components (the dialog shows the first problem of doValidateAll when OK is pressed). */
  protected void setErrorInfoAll(@NotNull List<ValidationInfo> infos) {
    myErrorInfos.clear();
    myErrorInfos.addAll(infos);
  }

  /** Whether a problem was set for the component. */
  protected boolean hasErrors(@NotNull JComponent component) {
    for (ValidationInfo info : myErrorInfos) {
      if (info.component == component) return true;
    }
    return false;
  }
}
