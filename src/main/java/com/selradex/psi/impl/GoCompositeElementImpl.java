/*
 * Base class for stub-less Go PSI elements and home of the scope walk used in name resolution.
 * Both the instance processDeclarations and GoBlockImpl call the static
 * processDeclarationsDefault. It offers names to a PsiScopeProcessor only when the walk arrives
 * from one of the element's children. Functions and function literals offer their receiver,
 * parameters and results to their body. Blocks and control statements offer what their direct
 * children declare, descending into for clauses and comm cases. Each helper returns false as soon
 * as the processor asks to stop, and that false is passed straight up.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoSwitchStatement;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Go PSI elements that have no stub. It also holds the block-scope rules that every Go
 * element shares: which elements open a scope and what each one declares.
 */
public class GoCompositeElementImpl extends ASTWrapperPsiElement implements GoCompositeElement {
  public GoCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // The debug string is the node's element type, so tree dumps show grammar names rather than
    // source text.
    return getNode().getElementType().toString();
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    return processDeclarationsDefault(this, processor, state, lastParent, place);
  }

  /**
   * Offers the names that {@code o} declares for the scope it opens, when the walk comes from
   * inside it. Elements that open no scope offer nothing.
   */
  public static boolean processDeclarationsDefault(@NotNull GoCompositeElement o,
                                                   @NotNull PsiScopeProcessor processor,
                                                   @NotNull ResolveState state,
                                                   @Nullable PsiElement lastParent,
                                                   @NotNull PsiElement place) {
    // A null lastParent means the walk did not come up through this element, so none of its local
    // names apply.
    if (lastParent == null) return true;
    // For func(a int) { return a }, resolving a inside the body arrives with the body block as
    // lastParent, so a is offered.
    if (o instanceof GoFunctionOrMethodDeclaration || o instanceof GoFunctionLit) {
      // Parameters, results and the receiver are visible in the body only.
      if (!(lastParent instanceof GoBlock)) return true;
      if (o instanceof GoMethodDeclaration) {
        GoReceiver receiver = ((GoMethodDeclaration)o).getReceiver();
        // The receiver is offered before the parameters, and only when it has a name. An unnamed
        // receiver, as in func (T) M(), declares nothing.
        if (receiver != null && receiver.getIdentifier() != null && !processor.execute(receiver, state)) return false;
      }
      // Parameters are offered before results, and a missing signature offers nothing.
      return processSignature(((GoSignatureOwner)o).getSignature(), processor, state);
    }
    // These elements open a scope. Each direct child is examined from the first, whatever the
    // position of the place.
    if (o instanceof GoBlock || o instanceof GoIfStatement || o instanceof GoForStatement || o instanceof GoSwitchStatement ||
        o instanceof GoTypeSwitchStatement ||
        o instanceof GoCaseClause || o instanceof GoSelectStatement || o instanceof GoForClause || o instanceof GoCommCase) {
      for (PsiElement child = o.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (!processChild(child, processor, state)) return false;
      }
    }
    return true;
  }

  /**
   * Returns true unless the processor stopped the walk, so the caller can keep searching outer
   * scopes.
   */
  private static boolean processSignature(@Nullable GoSignature signature, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state) {
    if (signature == null) return true;
    if (!processParameters(signature.getParameters(), processor, state)) return false;
    GoResult result = signature.getResult();
    // With no result clause, as in func f(a int), only a is offered. Named results such as (n int,
    // err error) follow the parameters.
    return result == null || processParameters(result.getParameters(), processor, state);
  }

  private static boolean processParameters(@Nullable GoParameters parameters, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state) {
    if (parameters == null) return true;
    // One declaration can define several names, so a, b int yields a and then b.
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      for (GoNamedElement definition : declaration.getParamDefinitionList()) {
        if (!processor.execute(definition, state)) return false;
      }
    }
    return true;
  }

  private static boolean processChild(@NotNull PsiElement child, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state) {
    // A spec such as var x, y = 1, 2 offers x and then y.
    if (child instanceof GoVarOrConstSpec) {
      // The generic spec type forces a raw element type, so each entry is cast back to PsiElement
      // for the processor.
      for (Object definition : ((GoVarOrConstSpec<?>)child).getDefinitionList()) {
        if (!processor.execute((PsiElement)definition, state)) return false;
      }
      return true;
    }
    if (child instanceof GoStatement) {
      // Statements report their own definitions through GoPsiUtil. The lambda forwards each one to
      // the processor with the same resolve state, and a false result stops the walk.
      return GoPsiUtil.processDefinitions((GoStatement)child, e -> processor.execute(e, state));
    }
    if (child instanceof GoTypeSwitchGuard) {
      // In switch v := x.(type) the guard's v is offered. A guard without a short declaration has
      // no variable and offers nothing.
      GoVarDefinition definition = ((GoTypeSwitchGuard)child).getVarDefinition();
      return definition == null || processor.execute(definition, state);
    }
    // Here a for clause or comm case is the child of a for or select statement, and its declaring
    // statements sit one level lower. Recursion reaches them, as with i in for i := 0; i < n; i++.
    if (child instanceof GoForClause || child instanceof GoCommCase) {
      for (PsiElement c = child.getFirstChild(); c != null; c = c.getNextSibling()) {
        if (!processChild(c, processor, state)) return false;
      }
    }
    // Any other child, such as an expression or a token, declares nothing and lets the walk
    // continue.
    return true;
  }
}
