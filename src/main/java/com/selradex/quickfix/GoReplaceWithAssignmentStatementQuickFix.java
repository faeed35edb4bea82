/*
 * Turns the short variable declaration around a problem into a plain assignment of the same names
 * and values. applyFix climbs from the problem's element to the enclosing var spec and hands it to
 * replaceWithAssignment. That method is public and static, so other code can run the same rewrite
 * without a problem descriptor. It rebuilds both sides as text, has the element factory parse an
 * assignment statement, and swaps it in.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Turns a short variable declaration that declares no new variable into an assignment:
 * {@code a, b := f()} becomes {@code a, b = f()}.
 */
public class GoReplaceWithAssignmentStatementQuickFix implements LocalQuickFix {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.replace.assign.with.equals.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The non-strict search starts at the element itself, so the problem may sit on the spec or on
    // anything inside it.
    GoVarSpec varSpec = PsiTreeUtil.getNonStrictParentOfType(descriptor.getPsiElement(), GoVarSpec.class);
    if (varSpec != null && varSpec.isValid()) replaceWithAssignment(project, varSpec);
  }

  public static void replaceWithAssignment(@NotNull Project project, @NotNull GoVarSpec varSpec) {
    List<GoVarDefinition> definitions = varSpec.getVarDefinitionList();
    List<GoExpression> values = varSpec.getRightExpressionsList();
    // A spec without names or without values has nothing to assign, and is left as it is.
    if (definitions.isEmpty() || values.isEmpty()) return;
    // Each side is the elements' texts joined by a comma and a space: definitions a and b with the
    // value f() give the left side a, b and the right side f().
    String left = definitions.stream().map(PsiElement::getText).collect(Collectors.joining(", "));
    String right = values.stream().map(PsiElement::getText).collect(Collectors.joining(", "));
    // A short declaration stands as a simple statement; the whole statement becomes the assignment.
    PsiElement toReplace = varSpec.getParent() instanceof GoSimpleStatement ? varSpec.getParent() : varSpec;
    toReplace.replace(GoElementFactory.createAssignmentStatement(project, left, right));
  }
}
