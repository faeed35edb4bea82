// Stand-in for the host: lists the conflicts of a refactoring and asks whether to go on.
// Without a screen the dialog closes as cancelled (see DialogWrapper), so the refactoring stops.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import javax.swing.JComponent;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConflictsDialog extends DialogWrapper {
  private final MultiMap<PsiElement, String> myConflicts;

  public ConflictsDialog(@NotNull Project project, @NotNull MultiMap<PsiElement, String> conflicts) {
    super(project, true);
    myConflicts = conflicts;
    setTitle("Problems Detected");
    init();
  }

  /** Whether the user asked to see the conflicts in a usage view. */
  public boolean isShowConflicts() {
    return false;
  }

  /** The conflicts one a line, their HTML markup shown as such. */
  @Override
  protected @Nullable JComponent createCenterPanel() {
    return new JList<>(myConflicts.values().stream().map(conflict -> "<html>" + conflict).toArray(String[]::new));
  }
}
