/*
 * Maps the names and types of a Go parameter list onto one flat, zero-based slot index and back
 * again. A declaration takes one slot per name, or a single slot if it has no names. The forward
 * and reverse lookups both walk getParameterDeclarationList in order and count slots the same way,
 * so they must stay in step. Variadic status comes from the last declaration.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoParametersMixin extends GoStubbedElementImpl<EmptyStub<GoParameters>> implements GoParameters {

  public GoParametersMixin(@NotNull EmptyStub<GoParameters> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoParametersMixin(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public int getIndexOfDefinition(@Nullable GoParamDefinition def) {
    return getIndexOfDefinitionInner(def);
  }

  @Override
  public int getIndexOfType(@Nullable GoType type) {
    return getIndexOfDefinitionInner(type);
  }

  /**
   * Returns the first slot of the target's declaration, plus the name's position within it when
   * the target is a name. For example, in (a, b int, c string) the name b gives 0 + 1 = 1 and the
   * type string gives 2. Returns -1 for null, for a target whose parent is not a parameter
   * declaration, or for a declaration that belongs to another list.
   */
  private int getIndexOfDefinitionInner(@Nullable PsiElement target) {
    if (target == null) return -1;
    GoParameterDeclaration targetDecl = ObjectUtils.tryCast(target.getParent(), GoParameterDeclaration.class);
    if (targetDecl == null || targetDecl.getParent() != this) return -1;

    int res = 0;
    for (GoParameterDeclaration decl : getParameterDeclarationList()) {
      if (decl == targetDecl) {
        return res + (target instanceof GoParamDefinition ? decl.getParamDefinitionList().indexOf(target) : 0);
      }
      // A type-only declaration still adds one, which matches the reverse lookup.
      res += Math.max(decl.getParamDefinitionList().size(), 1);
    }
    return -1;
  }

  @Nullable
  @Override
  public GoType getTypeByIndex(int index) {
    Pair<GoParameterDeclaration, Integer> pair = getDeclarationAndDefinitionIndexInDeclaration(index);
    return pair.first != null ? pair.first.getType() : null;
  }

  @Nullable
  @Override
  public GoParameterDeclaration getDeclarationByIndex(int index) {
    return getDeclarationAndDefinitionIndexInDeclaration(index).first;
  }

  @Nullable
  @Override
  public GoParamDefinition getDefinitionByIndex(int index) {
    Pair<GoParameterDeclaration, Integer> pair = getDeclarationAndDefinitionIndexInDeclaration(index);
    List<GoParamDefinition> list = pair.first != null ? pair.first.getParamDefinitionList() : Collections.emptyList();
    // An index that lands on a type-only declaration yields null here, even though getTypeByIndex
    // still finds that declaration's type.
    return !list.isEmpty() ? list.get(pair.second) : null;
  }

  @NotNull
  @Override
  public List<GoParamDefinition> getDefinitionList() {
    // Only names are collected, so type-only declarations add nothing and list positions can
    // differ from slot indices.
    return getParameterDeclarationList().stream()
                                        .map(GoParameterDeclaration::getParamDefinitionList)
                                        .flatMap(Collection::stream)
                                        .collect(Collectors.toList());
  }

  @Override
  public boolean isVariadic() {
    GoParameterDeclaration lastParameterDeclaration = ContainerUtil.getLastItem(getParameterDeclarationList());
    return lastParameterDeclaration != null && lastParameterDeclaration.isVariadic();
  }

  // A declaration without names (type only) occupies a single index slot.
  @NotNull
  private Pair<GoParameterDeclaration, Integer> getDeclarationAndDefinitionIndexInDeclaration(int definitionIndex) {
    if (definitionIndex < 0) {
      return Pair.empty();
    }
    int i = 0;
    for (GoParameterDeclaration declaration : getParameterDeclarationList()) {
      if (i > definitionIndex) break;
      // This is the offset from the declaration's first slot; for example, index 2 in (a, b int, c
      // string) gives offset 0 on the second declaration.
      int indexInDeclaration = definitionIndex - i;
      int size = Math.max(1, declaration.getParamDefinitionList().size());
      if (indexInDeclaration < size) {
        return Pair.create(declaration, indexInDeclaration);
      }
      i += size;
    }
    // An index past the last slot gives a pair whose two parts are both null.
    return Pair.empty();
  }
}
