/*
 * Offers a "remove" postfix template that rewrites a slice expression into an append call that
 * drops one element. The text uses the expression three times and two variables: i, seeded with 1,
 * and i1, which PlusOneExpression derives from whatever is typed for i. This keeps the two bounds
 * in step, so the element at index i is the one cut out.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoRemovePostfixTemplate extends GoEditablePostfixTemplate {
  GoRemovePostfixTemplate(@NotNull GoPostfixTemplateProvider provider) {
    super("remove", "remove",
          "$EXPR$ = append($EXPR$[:$i$], $EXPR$[$i1$:]...)$END$",
          "xs = xs[:i], xs[i+1:]...",
          ContainerUtil.set(new GoPostfixTemplateExpressionCondition.GoAssignableSlice()), true, provider, true);
  }

  @Override
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
    // Both variables are added as stop points; i starts at the constant 1, so the default
    // expansion drops the element at index 1.
    template.addVariable("i", new ConstantNode("1"), true);
    // i1 is recomputed from i rather than typed, so its value always trails the user's edit of i
    // by one.
    template.addVariable("i1", new PlusOneExpression(), true);
  }

  // Computes the value of the "i" variable plus one, falling back to a textual "+1" for non-numeric input.
  private static class PlusOneExpression extends Expression {
    @Override
    public @Nullable Result calculateResult(ExpressionContext context) {
      // Without an editor there is no live template session to read variables from, so no result
      // is produced.
      Editor editor = context.getEditor();
      if (editor == null) {
        return null;
      }
      TextResult result = context.getVariableValue("i");
      if (result == null) {
        return null;
      }
      // An empty i gives an empty i1, so the second bound is never the stray text "+1".
      String text = result.getText();
      if (text.isEmpty()) {
        return new TextResult(""); 
      }
      try {
        // A numeric index is incremented in place: typing 3 yields 4, giving xs[:3] and xs[4:].
        int i = Integer.parseInt(text);
        return new TextResult(String.valueOf(i + 1));
      }
      catch (NumberFormatException e) {
        // A non-numeric index such as n is kept symbolic and becomes n+1, which Go still accepts
        // as a slice bound.
        return new TextResult(text + "+1");
      }
    }

    @Override
    public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
      // Returning null means the i1 slot offers no completion list.
      return null;
    }

    @Override
    public boolean requiresCommittedPSI() {
      // The value is derived from variable text alone, so the document need not be committed
      // before calculating.
      return false;
    }
  }
}
