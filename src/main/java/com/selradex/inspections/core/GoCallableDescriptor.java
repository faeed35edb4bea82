/*
 * Identifies a callable by name and package import path. Equality is declared on the interface so
 * descriptors can serve as set members and be matched against each other. The factories dispatch
 * on the declaration kind: functions go to GoFunctionDescriptor, method declarations and method
 * specs go to GoMethodDescriptor, and any other kind gives null. The call-expression overload
 * resolves the call first and passes the call as context.
 */
package com.selradex.inspections.core;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoCallableDescriptor {
  /**
   * Returns name of the entity.
   */
  @NotNull
  String getName();

  /**
   *
   * @return import path of the package containing the described callable
   */
  @NotNull
  String getImportPath();
  
  /**
   * Redeclared so that every implementation is expected to supply value equality together with
   * hashCode.
   */
  @Override
  boolean equals(Object o);
  
  @Override
  int hashCode();
  
  @Nullable
  static GoCallableDescriptor of(@NotNull GoNamedSignatureOwner callable, @NotNull PsiElement context, boolean ignoreVersion) {
    if (callable instanceof GoFunctionDeclaration) {
      return GoFunctionDescriptor.of((GoFunctionDeclaration)callable, context, ignoreVersion);
    } else if (callable instanceof GoMethodDeclaration) {
      return GoMethodDescriptor.of((GoMethodDeclaration)callable, context, ignoreVersion);
    } else if (callable instanceof GoMethodSpec) {
      return GoMethodDescriptor.of((GoMethodSpec)callable, context, ignoreVersion);
    }
    return null;
  }
  
  @Nullable
  static GoCallableDescriptor of(@NotNull GoCallExpr call, boolean ignoreVersion) {
    // Returns null when the call does not resolve to a named signature owner.
    GoNamedSignatureOwner declaration = GoInspectionUtil.resolveCall(call);
    return declaration != null ? of(declaration, call, ignoreVersion) : null;
  }
}
