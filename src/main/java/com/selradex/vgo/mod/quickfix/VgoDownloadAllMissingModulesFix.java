/*
 * Runs `go mod download` with the pattern "all" for the Go module that contains the file where a
 * problem was reported, and hands the work to VgoModuleDownloader. The priority is set once in the
 * constructor and reported through getPriority; the no-argument constructor uses NORMAL.
 */
package com.selradex.vgo.mod.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class VgoDownloadAllMissingModulesFix implements LocalQuickFix, PriorityAction {
  @NotNull private final Priority myPriority;

  public VgoDownloadAllMissingModulesFix() {
    this(Priority.NORMAL);
  }

  public VgoDownloadAllMissingModulesFix(@NotNull PriorityAction.Priority priority) {
    myPriority = priority;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // The same text also becomes the presentable name of the download process in applyFix.
    return GoBundle.message("go.intention.download.all.missing.modules.fix.text");
  }

  @Override
  public @NotNull Priority getPriority() {
    return this.myPriority;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement startElement = descriptor.getStartElement();
    // If the problem has no element or the element is not inside a file, the fix silently does
    // nothing.
    if (startElement == null) return;

    PsiFile file = startElement.getContainingFile();
    if (file == null) return;

    Module module = GoUtil.module(file);
    Pair.NonNull<VgoModule, ?> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(project, module, file.getVirtualFile());
    // A null result means no owning module was resolved for the file, so no download is started.
    if (moduleAndDependency == null) return;

    // The literal pattern "all" is passed instead of a single module path, and the download runs
    // in the resolved module's root directory.
    VgoModuleDownloader.downloadModule(project, module, moduleAndDependency.first.getRoot(), "all", getFamilyName());
  }
}
