/*
 * Offers an intention that runs the generate executor on the whole package containing the element.
 * isAvailable and createExecutor each derive the package import path from the containing GoFile.
 * The intention appears only when that path is non-empty, and its text then names the path. Unlike
 * the file intention, availability never consults the base class check. The executor receives the
 * import path as a plain string argument, alongside the file's parent directory and the element's
 * module.
 */
package com.selradex.intentions.generate;

import com.selradex.actions.tool.GoGenerateFileAction;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRunGenerateCommentOnPackageIntention extends GoRunGenerateCommentIntentionBase {
  public GoRunGenerateCommentOnPackageIntention() {
    this(false);
  }

  /**
   * Exposes the base class flag so callers can choose it; the no-argument constructor passes
   * false.
   */
  public GoRunGenerateCommentOnPackageIntention(boolean ignoreLineMarkerSettings) {
      super(ignoreLineMarkerSettings);
  }

  @Override
  protected boolean isAvailable(@Nullable VirtualFile file, @NotNull PsiElement element) {
    // Returns true as soon as an import path exists, without asking super.isAvailable.
    String packageImportPath = getPackageImportPath(element);
    if (packageImportPath != null) {
      setText(GoBundle.message("go.intention.run.go.generate.text", packageImportPath));
      return true;
    }
    return false;
  }

  @Nullable
  @Override
  protected GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element) {
    // The path is recomputed rather than cached, so a file that has since lost its path yields a
    // null executor.
    String packageImportPath = getPackageImportPath(element);
    return packageImportPath != null
           ? GoGenerateFileAction.goGenerateExecutor(project, GoUtil.module(element), file.getParent(),
                                                     GoCommandLineParameter.string(packageImportPath))
           : null;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.run.go.generate.on.package.name");
  }

  private static String getPackageImportPath(@NotNull PsiElement sourceElement) {
    PsiFile file = sourceElement.getContainingFile();
    // nullize turns an empty import path into null, so an empty path counts as absent; any
    // non-GoFile also gives null.
    return file instanceof GoFile ? StringUtil.nullize(((GoFile)file).getImportPath(false)) : null;
  }
}
