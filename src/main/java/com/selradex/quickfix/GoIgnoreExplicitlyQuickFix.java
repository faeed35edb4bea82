/*
 * Rewrites a call whose results go unused into an assignment that discards each result with a
 * blank identifier. The constructor computes the replacement text once and hands it to the
 * superclass. The two overridden hooks then pick the enclosing statement as the element to replace
 * and parse the text back into an assignment statement.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIgnoreExplicitlyQuickFix extends GoReplaceExpressionQuickFix {
  public GoIgnoreExplicitlyQuickFix(@NotNull GoCallExpr callExpression) {
    super(replaceText(callExpression));
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Nullable
  @Override
  protected PsiElement getElementToReplace(@Nullable PsiElement element) {
    // Climbs from the flagged element to the nearest enclosing statement so the whole expression
    // statement is swapped, not only the call; this yields null when no statement encloses it.
    return PsiTreeUtil.getParentOfType(element, GoStatement.class);
  }

  @Nullable
  @Override
  protected PsiElement createResultElement(@NotNull Project project, @NotNull String text) {
    // A lone statement cannot be parsed, so the text is wrapped in a minimal package and function
    // body and the assignment is pulled back out of it.
    String statement = String.format("package __fake__; func _() { %s }", text);
    return GoElementFactory.createElement(project, statement, GoAssignmentStatement.class);
  }

  @NotNull
  private static String replaceText(@NotNull GoCallExpr expr) {
    int resultCount = GoInspectionUtil.getExpressionResultCount(expr);
    // With no results to discard, the call text is returned unchanged.
    if (resultCount <= 0) return expr.getText();
    // The first blank has no leading comma and each later one adds ", _"; for a count of 3 this
    // gives "_, _, _ = f()".
    StringBuilder replacementText = new StringBuilder("_");
    for (int i = 1; i < resultCount; i++) {
      replacementText.append(", _");
    }
    replacementText.append(" = ");
    replacementText.append(expr.getText());
    return replacementText.toString();
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.ignore.explicitly.name");
  }
}
