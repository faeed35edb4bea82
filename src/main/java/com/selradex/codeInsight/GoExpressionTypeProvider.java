/*
 * Backs the platform's expression-type action for Go. For an element at the caret, it lists every
 * enclosing element that has a Go type, innermost first and stopping at the top-level declaration.
 * For the element the user picks, it renders that element's type as HTML. When the element is
 * outside a Go file or its type cannot be resolved, a localized fallback message is returned
 * instead.
 */
package com.selradex.codeInsight;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.fake.GoFieldNameBasedFakeExpression;
import com.selradex.psi.presentation.GoContextAwarePresentationFunction;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.intellij.lang.ExpressionTypeProvider;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoExpressionTypeProvider extends ExpressionTypeProvider<GoTypeOwner> {
  @Override
  public @NotNull String getInformationHint(@NotNull GoTypeOwner element) {
    // tryCast yields null for a non-Go containing file, which leads to the fallback message below.
    GoFile file = (GoFile)ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    GoType type = element.getGoType(null);
    // Both a Go file and a resolved type are needed for the rendering; without either one the
    // unknown-type hint is shown.
    if (file != null && type != null) {
      return GoPsiPresentationBuilder.create()
        .html()
        .withPresentationFunction(new GoContextAwarePresentationFunction(file))
        .build(type);
    }
    return GoBundle.message("go.unknown.type.information.hint");
  }

  @Override
  public @NotNull String getErrorHint() {
    return GoBundle.message("go.element.is.not.go.expression.error.hint");
  }

  @Override
  public @NotNull List<GoTypeOwner> getExpressionsAt(@NotNull PsiElement at) {
    // With the caret at a line end the element is the newline itself; stepping to the previous
    // leaf starts the walk from the code ending that line. Whitespace such as "  \n" does not
    // match exactly and is left unchanged.
    if (at instanceof PsiWhiteSpace && at.textMatches("\n")) at = PsiTreeUtil.prevLeaf(at);
    return GoPsiTreeUtil.goTraverser().api.parents(at)
      .takeWhile(Conditions.notInstanceOf(GoTopLevelDeclaration.class))
      .transform(e -> e instanceof GoFieldName ? new GoFieldNameBasedFakeExpression((GoFieldName)e) : e)
      .filter(GoTypeOwner.class)
      // type references are not offered as expressions
      .filter(e -> GoPsiUtil.getTypeIfTypeReference(ObjectUtils.tryCast(e, GoExpression.class)) == null)
      .toList();
  }
}
