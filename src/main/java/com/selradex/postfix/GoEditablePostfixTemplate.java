/*
 * Runs editable Go postfix templates whose text is a live template applied to one chosen
 * expression. getExpressions gathers candidates in one of two ways: the single expression on the
 * left of a top-level statement, or all extractable expressions around the caret. It then keeps
 * only those that end at the caret and pass every configured condition. getTopmostExpression and
 * findTopmostExpression treat an element as top-level when its parent is a left-hand expression
 * list inside a statement that a statement holder contains directly.
 */
package com.selradex.postfix;

import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEditablePostfixTemplate extends EditablePostfixTemplateWithMultipleExpressions<GoPostfixTemplateExpressionCondition> {
  /**
   * Reported unchanged by isBuiltin; nothing else in this class reads it.
   */
  private final boolean myBuiltin;

  public GoEditablePostfixTemplate(@NotNull String templateId,
                                   @NotNull String templateName,
                                   @NotNull String templateText,
                                   @NotNull String example,
                                   @NotNull Set<GoPostfixTemplateExpressionCondition> conditions,
                                   boolean useTopmostExpression,
                                   @NotNull PostfixTemplateProvider provider,
                                   boolean builtin) {
    this(templateId, templateName, createTemplate(templateText), example, conditions, useTopmostExpression, provider, builtin);
  }

  public GoEditablePostfixTemplate(@NotNull String templateId,
                                   @NotNull String templateName,
                                   @NotNull TemplateImpl template,
                                   @NotNull String example,
                                   @NotNull Set<GoPostfixTemplateExpressionCondition> conditions,
                                   boolean useTopmostExpression,
                                   @NotNull PostfixTemplateProvider provider,
                                   boolean builtin) {
    super(templateId, templateName, template, example, conditions, useTopmostExpression, provider);
    myBuiltin = builtin;
  }

  @Override
  protected List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
    // In topmost mode there is at most one candidate, and none when findTopmostExpression returns
    // null. Otherwise the refactoring helper supplies the extractable expressions around the
    // context.
    List<? extends PsiElement> expressions = myUseTopmostExpression
                                             ? ContainerUtil.createMaybeSingletonList(findTopmostExpression(context))
                                             : GoRefactoringUtil.collectExtractableExpressions(context, true);
    // A candidate must end exactly at the caret. For example, with the caret at offset 3 after
    // a.b, a.b (end 3) passes but a (end 1) does not. Only then is the composite condition
    // evaluated.
    Condition<PsiElement> condition =
      Conditions.and(e -> e.getTextRange().getEndOffset() == offset, getExpressionCompositeCondition());
    return ContainerUtil.filter(expressions, condition);
  }

  public boolean isBuiltin() {
    return myBuiltin;
  }

  public boolean isEditable() {
    // Every condition id must be in the public map or be "type". An empty condition set therefore
    // counts as editable.
    return ContainerUtil.and(getExpressionConditions(), c -> GoPostfixTemplateExpressionCondition.PUBLIC_CONDITIONS.containsKey(c.getId()) || "type".equals(c.getId()));
  }

  @NotNull
  @Override
  protected PsiElement getTopmostExpression(@NotNull PsiElement element) {
    // When the element is in the left-hand list of a top-level statement, the enclosing statement
    // is returned instead of the element.
    PsiElement parent = element.getParent();
    if (parent instanceof GoLeftHandExprList && isTopmostStatement(parent.getParent())) return parent.getParent();
    return element;
  }

  @Nullable
  private static PsiElement findTopmostExpression(@NotNull PsiElement context) {
    // Walks up from the context and returns the ancestor that sits directly in the left-hand list
    // of a top-level statement. The walk gives up with null once it reaches a direct child of the
    // file or runs out of parents.
    for (PsiElement e = context; e != null; e = e.getParent()) {
      final PsiElement parent = e.getParent();
      if (parent instanceof GoLeftHandExprList && isTopmostStatement(parent.getParent())) return e;
      if (parent instanceof PsiFile) {
        break;
      }
    }
    return null;
  }

  private static boolean isTopmostStatement(@Nullable PsiElement statement) {
    return statement instanceof GoStatement && statement.getParent() instanceof GoStatementsHolder;
  }
}
