/*
 * Downloads one missing module path by running `go mod download` for that path in the root of the
 * Go module that contains the file. The constructor fixes both the path and the displayed text. As
 * a LocalQuickFix, applyFix resolves the file from the problem element and delegates to invoke,
 * which is also the intention entry point. isAvailable only checks that a file with a backing
 * virtual file exists, because invoke needs that virtual file for the lookup.
 */
package com.selradex.vgo.mod.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDownloadSingleMissingModuleFix extends BaseIntentionAction implements LocalQuickFix {
  /**
   * The replaced path, not the replacement, is what gets passed to `go mod download` as the
   * pattern.
   */
  @NotNull private final String myMissingModulePath;

  public VgoDownloadSingleMissingModuleFix(@NlsSafe @NotNull String replacedModulePath) {
    this(replacedModulePath, null);
  }

  public VgoDownloadSingleMissingModuleFix(@NlsSafe @NotNull String replacedModulePath, @NlsSafe @Nullable String replacementModulePath) {
    myMissingModulePath = replacedModulePath;
    // The replacement is named only when it is non-null and differs from the replaced path, so
    // ("a/b", "a/b") and ("a/b", null) both produce the plain single-module text.
    setText(replacementModulePath != null && !replacedModulePath.equals(replacementModulePath)
            ? GoBundle.message("go.intention.download.single.missing.module.fix.from.replacement.text", myMissingModulePath, replacementModulePath)
            : GoBundle.message("go.intention.download.single.missing.module.fix.text", myMissingModulePath));
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.download.single.missing.module.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // doIfNotNull yields null when the descriptor has no start element, so a missing element and a
    // missing file are handled by the same check.
    PsiFile file = ObjectUtils.doIfNotNull(descriptor.getStartElement(), startElement -> startElement.getContainingFile());
    if (file != null) {
      // No editor is available from a problem descriptor, so null is passed; invoke never reads
      // it.
      invoke(project, null, file);
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return file != null && file.getVirtualFile() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    Module module = GoUtil.module(file);
    Pair.NonNull<VgoModule, ?> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(project, module, file.getVirtualFile());
    // Nothing is downloaded when no owning module is found for the file.
    if (moduleAndDependency == null) return;

    // The text chosen in the constructor doubles as the presentable name of the background
    // process.
    VgoModuleDownloader.downloadModule(project, module, moduleAndDependency.first.getRoot(), myMissingModulePath, this.getText());
  }
}
