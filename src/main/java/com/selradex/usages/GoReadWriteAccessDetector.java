/*
 * Read/write classification of Go identifiers for usage highlighting. Var and const definitions
 * count as writes where they are declared. Params, receivers and field definitions are also
 * read/write accessible. For a reference, the access comes from its element: a field name is a
 * write when it resolves to a field definition; otherwise the enclosing reference expression
 * decides, and Read is the default.
 */
package com.selradex.usages;

import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVarDefinition;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReadWriteAccessDetector extends ReadWriteAccessDetector {
  @NotNull
  public static GoReadWriteAccessDetector getInstance() {
    return EP_NAME.findExtensionOrFail(GoReadWriteAccessDetector.class);
  }

  @Override
  public boolean isReadWriteAccessible(@Nullable PsiElement e) {
    // Params, receivers and fields can take both kinds of access, but their declarations are not
    // counted as writes.
    return isDeclarationWriteAccess(e) || e instanceof GoParamDefinition || e instanceof GoReceiver || e instanceof GoFieldDefinition;
  }

  @Override
  public boolean isDeclarationWriteAccess(@Nullable PsiElement e) {
    return e instanceof GoVarDefinition || e instanceof GoConstDefinition;
  }

  @NotNull
  @Override
  public Access getReferenceAccess(@Nullable PsiElement referencedElement, @NotNull PsiReference reference) {
    // The referenced element is ignored. Only the reference's own element decides the access.
    return getExpressionAccess(reference.getElement());
  }

  @NotNull
  @Override
  public Access getExpressionAccess(@Nullable PsiElement e) {
    if (e instanceof GoFieldName) {
      return ((GoFieldName)e).resolve() instanceof GoFieldDefinition ? Access.Write : Access.Read;
    }
    // Non-strict means e itself counts if it is a reference expression. With no reference
    // expression found, or a null e, the result is Read.
    GoReferenceExpression referenceExpression = PsiTreeUtil.getNonStrictParentOfType(e, GoReferenceExpression.class);
    return referenceExpression != null ? referenceExpression.getReadWriteAccess() : Access.Read;
  }
}
