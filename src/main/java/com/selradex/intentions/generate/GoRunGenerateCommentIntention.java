/*
 * Intention offered on a go:generate comment that runs go generate for the file's directory,
 * limited with -run to the command written in that comment. It extends the shared base checks by
 * requiring non-empty text after the directive and puts that text into the intention's label. It
 * is marked low priority.
 */
package com.selradex.intentions.generate;

import com.selradex.actions.tool.GoGenerateFileAction;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRunGenerateCommentIntention extends GoRunGenerateCommentIntentionBase implements LowPriorityAction {
  public GoRunGenerateCommentIntention() {
    this(false);
  }

  /**
   * When the flag is false, the base class hides this intention whenever the go generate gutter
   * marker is enabled.
   */
  public GoRunGenerateCommentIntention(boolean ignoreLineMarkerSettings) {
    super(ignoreLineMarkerSettings);
  }

  @Override
  protected boolean isAvailable(@Nullable VirtualFile virtualFile, @NotNull PsiElement element) {
    if (!super.isAvailable(virtualFile, element)) return false;
    String generateCommentText = getGenerateCommentText(element);
    if (generateCommentText.isEmpty()) return false;
    // The label is set during the availability check, so it always shows the command of the
    // comment currently under the caret.
    setText(GoBundle.message("go.intention.run.go.generate.text", generateCommentText));
    return true;
  }

  @Override
  @Nullable
  protected GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element) {
    String generateCommentText = getGenerateCommentText(element);
    if (!generateCommentText.isEmpty()) {
      // The file's parent directory is passed together with -run and the command text. The -run
      // flag of go generate picks the directives whose text matches the given expression.
      return GoGenerateFileAction.goGenerateExecutor(project, GoUtil.module(element), file.getParent(),
                                                     GoCommandLineParameter.string("-run"),
                                                     GoCommandLineParameter.string(generateCommentText));
    }
    // Without a command there is no executor, and the base invoke then does nothing.
    return null;
  }

  @NotNull
  private static String getGenerateCommentText(@NotNull PsiElement element) {
    // For "//go:generate stringer -type=Pill" the leading slashes are stripped, giving
    // "go:generate stringer -type=Pill", and the result is "stringer -type=Pill". A bare
    // "//go:generate" or a non-directive comment yields "".
    String commentText = StringUtil.trimStart(element.getText(), "//").trim();
    return GoPsiUtil.isFlaggedComment(commentText, "go:generate") ?
           commentText.substring("go:generate".length()).trim()
                                                                  : "";
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.run.go.generate.name");
  }
}
