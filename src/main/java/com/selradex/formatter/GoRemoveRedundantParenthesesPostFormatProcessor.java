/*
 * Removes parentheses in a Go file that the redundant-parentheses inspection reports inside the
 * reformatted range, then returns that range shrunk by the number of characters removed.
 * processElement sends the element's file and text range through the same processText pass. Each
 * reported element is a parenthesized expression or a parenthesized type, and is replaced by a
 * node chosen from its parent's kind.
 */
package com.selradex.formatter;

import com.selradex.inspections.GoRedundantParensInspection;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoRemoveRedundantParenthesesPostFormatProcessor implements PostFormatProcessor {
  @NotNull
  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    processText(source.getContainingFile(), source.getTextRange(), settings);
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(
    @NotNull PsiFile file,
    @NotNull TextRange rangeToReformat,
    @NotNull CodeStyleSettings settings
  ) {
    if (!(file instanceof GoFile)) return rangeToReformat;
    int reduction = 0;
    final List<PsiElement> redundantParentheses = findRedundantParentheses(file, rangeToReformat);
    // Reports are ordered by end offset, so nested parentheses with different ends are handled
    // inner before outer.
    Collections.sort(redundantParentheses, Comparator.comparingInt(el ->el.getTextRange().getEndOffset()));
    for (PsiElement parenthesesExpression : redundantParentheses) {
      PsiElement parent = parenthesesExpression.getParent();
      PsiElement replace = null;
      if (parenthesesExpression instanceof GoParenthesesExpr) {
        GoExpression unwrappedExpression = ((GoParenthesesExpr)parenthesesExpression).unwrapParentheses();
        // Parentheses in a control element are stripped with the inspection's own helper instead
        // of being unwrapped here.
        if (GoPsiUtil.isExpressionInControlElement(parenthesesExpression)) {
          replace = GoRedundantParensInspection.stripParens(parenthesesExpression);
        }
        else if (unwrappedExpression != null) {
          // Inside another parenthesized expression the bare inner expression is used; elsewhere
          // the unwrapped expression's parent node is used.
          replace = parent instanceof GoParenthesesExpr ? unwrappedExpression : unwrappedExpression.getParent();
        }
      }
      else if (parenthesesExpression instanceof GoParType) {
        GoType type = ((GoParType)parenthesesExpression).getType();
        // Parameter declarations and results take the bare type; other contexts take the type's
        // parent node.
        replace = parent instanceof GoParameterDeclaration || parent instanceof GoResult ? type : type.getParent();
      }

      // A null or identical replacement removes no text, so it is skipped and adds nothing to the
      // reduction.
      if (replace != null && replace != parenthesesExpression) {
        reduction += parenthesesExpression.getTextLength() - replace.getTextLength();
        
        parenthesesExpression.replace(replace);

      }
    }
    // grown with a negative amount moves only the end offset: replacing "(x)" with "x" gives a
    // reduction of 2, turning [0, 50) into [0, 48).
    return rangeToReformat.grown(-reduction);
  }

  @NotNull
  private static List<PsiElement> findRedundantParentheses(@NotNull PsiFile file, @NotNull TextRange range) {
    return GoFormatterUtil.collectInspectionReports(new GoRedundantParensInspection(), file, range);
  }
}
