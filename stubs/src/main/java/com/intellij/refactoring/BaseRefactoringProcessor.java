// Stand-in for the host: a refactoring run in steps: find usages, check them, change the code (in a command of its name).
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usages.UsageView;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRefactoringProcessor {
  protected final @NotNull Project myProject;
  private boolean myPreviewUsages;

  protected BaseRefactoringProcessor(@NotNull Project project) {
    myProject = project;
  }

  protected abstract @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages);

  protected abstract UsageInfo @NotNull [] findUsages();

  protected abstract void performRefactoring(UsageInfo @NotNull [] usages);

  protected abstract @NotNull String getCommandName();

  /** Checks the usages (and may change them) before the refactoring; false stops it. */
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    return true;
  }

  /** Whether the usages are to be shown before the refactoring goes on. */
  protected boolean isPreviewUsages(UsageInfo @NotNull [] usages) {
    return myPreviewUsages;
  }

  public void setPreviewUsages(boolean previewUsages) {
    myPreviewUsages = previewUsages;
  }

  /** Sets up the view the usages are shown in; there is no such view without a screen. */
  protected void customizeUsagesView(@NotNull UsageViewDescriptor viewDescriptor, @NotNull UsageView usageView) {
  }

  /**
   * Asks whether to go on in spite of the conflicts, listing them in a {@link ConflictsDialog}. Without a screen nobody
   * can be asked (the dialog closes as cancelled), so the refactoring goes on only if there are none.
   */
  protected boolean showConflicts(@NotNull MultiMap<PsiElement, String> conflicts, UsageInfo @NotNull [] usages) {
    return conflicts.isEmpty() || new ConflictsDialog(myProject, conflicts).showAndGet();
  }

  /** Finds the usages, checks them and changes the code (in a write action); false when the check stopped it (at the conflicts). */
  public boolean run() {
    UsageInfo[] usages = findUsages();
    Ref<UsageInfo[]> refUsages = Ref.create(usages);
    if (!preprocessUsages(refUsages)) return false;
    UsageInfo[] finalUsages = refUsages.get();
    WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(finalUsages));
    return true;
  }

  /** Conflicts found while running under tests, where nobody can be asked about them. */
  public static class ConflictsInTestsException extends RuntimeException {
    private static boolean ourTestIgnore;

    public ConflictsInTestsException(@NotNull Collection<String> messages) {
      super(String.join("\n", messages));
    }

    /** Whether tests let refactorings go on in spite of conflicts. */
    public static boolean isTestIgnore() {
      return ourTestIgnore;
    }
  }
}
