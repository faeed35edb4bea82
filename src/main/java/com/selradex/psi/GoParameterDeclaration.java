/*
 * Declares a stub-backed parameter group made of parameter definitions, an optional type, an
 * optional triple-dot token and a variadic flag. Its inherited getRawType throws when no type
 * child exists.
 */
package com.selradex.psi;

import com.selradex.stubs.GoParameterDeclarationStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoParameterDeclaration extends GoRawTypeOwner, StubBasedPsiElement<GoParameterDeclarationStub> {
  @NotNull
  List<GoParamDefinition> getParamDefinitionList();

  @Nullable
  GoType getType();

  @Nullable
  PsiElement getTripleDot();

  boolean isVariadic();
}
