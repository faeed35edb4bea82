/*
 * Offers "if expr" for one selected expression that makes up a whole statement. The enclosing
 * statement is replaced with an if statement built from the expression's text and an empty block.
 * The result is an empty range just inside the opening brace, so the caret lands in the block.
 * getStatement decides whether the surrounder applies, and surroundElements relies on it too.
 */
package com.selradex.editor.surround;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a boolean expression standing as a statement into an if with that condition and an empty
 * block; the caret goes into the block.
 */
public class GoWithIfExpressionSurrounder implements Surrounder {
  @Override
  public String getTemplateDescription() {
    return "if expr";
  }

  @Override
  public boolean isApplicable(PsiElement @NotNull [] elements) {
    return elements.length == 1 && elements[0] instanceof GoExpression && getStatement((GoExpression)elements[0]) != null;
  }

  @Nullable
  @Override
  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, PsiElement @NotNull [] elements) {
    // The same check runs again here, so a call with elements that do not qualify returns null and
    // changes nothing.
    if (!isApplicable(elements)) return null;
    GoExpression expression = (GoExpression)elements[0];
    GoStatement statement = getStatement(expression);
    if (statement == null) return null;
    // For the statement {@code x > 0} this builds {@code if x > 0 {\n}} from the expression's
    // text.
    GoIfStatement template = (GoIfStatement)GoElementFactory.createStatement(project, "if " + expression.getText() + " {\n}");
    // replace returns the element that is now in the file, and offsets are taken from that element
    // rather than from the template.
    GoIfStatement ifStatement = (GoIfStatement)statement.replace(template);
    GoBlock block = ifStatement.getBlock();
    // One past the block's start is just after the opening brace; without a block, the caret goes
    // to the end of the if statement.
    int offset = block != null ? block.getTextRange().getStartOffset() + 1 : ifStatement.getTextRange().getEndOffset();
    return TextRange.create(offset, offset);
  }

  /** The statement that consists of the expression alone. */
  @Nullable
  private static GoStatement getStatement(@NotNull GoExpression expression) {
    GoStatement statement = PsiTreeUtil.getParentOfType(expression, GoStatement.class);
    // Matching text ranges mean the statement holds nothing but the expression; {@code x > 0} on
    // its own line matches, while {@code y := x > 0} does not.
    return statement != null && statement.getTextRange().equals(expression.getTextRange()) ? statement : null;
  }
}
