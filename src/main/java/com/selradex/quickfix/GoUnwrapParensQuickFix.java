/*
 * Removes any depth of parentheses around an expression or a type in one step, working as a quick
 * fix and as an intention. invoke asks unwrap for the innermost element and puts a copy of it in
 * place of the outer element.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParenthesesExpr;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the parentheses around an expression or a type: {@code (x)} becomes {@code x}.
 */
public class GoUnwrapParensQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoUnwrapParensQuickFix(@NotNull PsiElement element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.unwrap.parens.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    PsiElement inner = unwrap(startElement);
    // A copy is inserted, since inner lives inside the subtree that the replacement removes.
    if (inner != null) startElement.replace(inner.copy());
  }

  /**
   * The innermost element inside any number of parentheses, or null when the element has none.
   */
  @Nullable
  private static PsiElement unwrap(@NotNull PsiElement element) {
    PsiElement inner = null;
    PsiElement current = element;
    while (true) {
      // Each pass goes one level in: for ((x)) the first pass finds (x), the second finds x, and
      // the third sees no parentheses and returns x.
      PsiElement next = current instanceof GoParenthesesExpr ? ((GoParenthesesExpr)current).getExpression()
                        : current instanceof GoParType ? ((GoParType)current).getType()
                        : null;
      // If a parenthesized element has no inner element, the loop stops at the last one found, or
      // returns null when it is the outermost one.
      if (next == null) return inner;
      inner = next;
      current = next;
    }
  }
}
