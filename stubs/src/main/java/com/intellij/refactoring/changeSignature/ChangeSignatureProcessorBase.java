// Stand-in for the host: runs a change signature refactoring through the registered usage processors.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ChangeSignatureProcessorBase extends BaseRefactoringProcessor {
  protected final ChangeInfo myChangeInfo;

  protected ChangeSignatureProcessorBase(@NotNull Project project, @NotNull ChangeInfo changeInfo) {
    super(project);
    myChangeInfo = changeInfo;
  }

  /** The usages every registered processor finds. */
  @Override
  protected UsageInfo @NotNull [] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      usages.addAll(Arrays.asList(processor.findUsages(myChangeInfo)));
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /** Adds the conflicts every registered processor finds. */
  protected static void collectConflictsFromExtensions(@NotNull Ref<UsageInfo[]> refUsages, @NotNull MultiMap<PsiElement, String> conflicts,
                                                       @NotNull ChangeInfo changeInfo) {
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      conflicts.putAllValues(processor.findConflicts(changeInfo, refUsages));
    }
  }

  /**
   * This stub ignores the usages. The host's version gives the conflicts dialog a way to go on
   * with the refactoring on them.
   */
  protected @NotNull ConflictsDialog prepareConflictsDialog(@NotNull MultiMap<PsiElement, String> conflicts, UsageInfo @NotNull [] usages) {
    return new ConflictsDialog(myProject, conflicts);
  }

  /** Called when the usages are ready for the refactoring. */
  protected void prepareSuccessful() {
  }

  /** Changes the usages, then the method, then the usages again (each processor in turn), as the processors ask. */
  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    // This stub never calls registerConflictResolvers. The host's processor collects the resolve
    // snapshots before these passes and applies them afterwards.
    List<ChangeSignatureUsageProcessor> processors = ChangeSignatureUsageProcessor.EP_NAME.getExtensionList();
    for (UsageInfo usage : usages) {
      for (ChangeSignatureUsageProcessor processor : processors) {
        if (processor.processUsage(myChangeInfo, usage, true, usages)) break;
      }
    }
    for (ChangeSignatureUsageProcessor processor : processors) {
      if (processor.processPrimaryMethod(myChangeInfo)) break;
    }
    for (UsageInfo usage : usages) {
      for (ChangeSignatureUsageProcessor processor : processors) {
        if (processor.processUsage(myChangeInfo, usage, false, usages)) break;
      }
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return "Changing signature of " + myChangeInfo.getNewName();
  }
}
