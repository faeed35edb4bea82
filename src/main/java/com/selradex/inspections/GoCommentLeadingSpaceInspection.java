/*
 * Flags Go line comments whose text after the leading "//" does not begin with whitespace, but
 * only when the file's Go code style asks for a leading space in comments. The visitor checks each
 * comment and registers a problem with a quick fix. The fix rebuilds the comment from its text
 * after "//" through the element factory and swaps it in.
 */
package com.selradex.inspections;

import com.selradex.GoParserDefinition;
import com.selradex.formatter.GoLineCommentBlock;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCommentLeadingSpaceInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitComment(@NotNull PsiComment o) {
        super.visitComment(o);
        // Only line comments are checked, so block comments never reach the settings lookup.
        if (o.getTokenType() != GoParserDefinition.Lazy.LINE_COMMENT) return;

        GoCodeStyleSettings settings = CodeStyle.getCustomSettings(o.getContainingFile(), GoCodeStyleSettings.class);
        if (!settings.ADD_LEADING_SPACE_TO_COMMENTS) return;

        String commentText = StringUtil.trimStart(o.getText(), "//");
        // For "//foo" the trimmed text is "foo" and is flagged, while "// foo" and a bare "//" are
        // skipped. The formatter's own test can also exclude a comment.
        if (commentText.isEmpty() ||
            Character.isWhitespace(commentText.charAt(0)) ||
            !GoLineCommentBlock.canBeFormatted(commentText, settings)) return;

        holder.registerProblem(o, 
                               GoCommentLeadingSpaceInspection.message("go.inspection.problem.comment.should.start.with.whitespace"),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                               new GoAddCommentLeadingSpaceQuickFix());
      }
    };
  }

  private static class GoAddCommentLeadingSpaceQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.add.whitespace.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The comment may have been edited or removed after the problem was found, so a stale or
      // non-comment element is ignored.
      if (element == null || !element.isValid() || !(element instanceof PsiComment)) return;

      // Only one "//" prefix is removed, so "///x" yields "/x".
      String newText = StringUtil.trimStart(element.getText(), "//");
      PsiElement newComment = GoElementFactory.createLineCommentFromText(project, newText);

      element.replace(newComment);
    }
  }
}
