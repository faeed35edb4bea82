/*
 * Describes one variable written by an assignment or a var declaration, pairing the element that
 * receives the value with the declaration it belongs to. Two static factories pick the variable by
 * position: the left-hand expression at that index of an assignment, or the definition at that
 * index of a var spec. Both return null when the index is out of range, and the assignment factory
 * also returns null when that left side is not a reference expression. The nested classes only
 * hold the pair, and their private constructors leave the factories as the only way to build them.
 */
package com.selradex.inspections.core;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoAssignedVariable {
  /**
   * Returns expression, that is actually a result of the operation. For assignments, the result is the left-side reference
   * expression with the corresponding index. For var spec declarations, it's a var definition with the corresponding index.
   *
   * @return element, being an assignment result
   */
  @NotNull
  PsiElement getAssignedElement();

  /**
   * Returns assigned declaration.
   *
   * @return definition being assigned
   */
  @Nullable
  GoNamedElement getDefinition();

  @Nullable
  static GoAssignedVariable from(@NotNull GoAssignmentStatement assignment, int variableIndex) {
    // getOrElse yields null for an index outside the list, for example index 2 of "a, b = 1, 2".
    GoExpression expression = ContainerUtil.getOrElse(assignment.getLeftHandExprList().getExpressionList(), variableIndex, null);
    GoReferenceExpression ref = ObjectUtils.tryCast(expression, GoReferenceExpression.class);
    // A left side that is not a reference expression yields no assigned variable at all.
    if (ref == null) return null;
    PsiElement resolve = ref.resolve();
    // The declaration is kept only when the reference resolves to a var or parameter definition.
    // Otherwise it is null, while the reference is still returned as the assigned element.
    GoNamedElement definition = resolve instanceof GoVarDefinition || resolve instanceof GoParamDefinition ? (GoNamedElement)resolve : null;
    return new FromAssignment(ref, definition);
  }

  @Nullable
  static GoAssignedVariable from(@NotNull GoVarSpec spec, int variableIndex) {
    GoVarDefinition definition = ContainerUtil.getOrElse(spec.getDefinitionList(), variableIndex, null);
    if (definition == null) return null;
    // The definition itself stays the assigned element, and the reported declaration is whatever
    // getPrimaryDefinition gives for it, which may be null.
    GoNamedElement primaryDefinition = GoInspectionUtil.getPrimaryDefinition(definition);
    return new FromVarDeclaration(definition, primaryDefinition);
  }

  class FromAssignment implements GoAssignedVariable {
    private final GoReferenceExpression myAssignedReference;
    private final GoNamedElement myDefinition;

    private FromAssignment(@NotNull GoReferenceExpression assignedReference, @Nullable GoNamedElement definition) {
      myAssignedReference = assignedReference;
      myDefinition = definition;
    }

    @Nullable
    @Override
    public GoNamedElement getDefinition() {
      return myDefinition;
    }

    @NotNull
    @Override
    public GoReferenceExpression getAssignedElement() {
      return myAssignedReference;
    }
  }

  class FromVarDeclaration implements GoAssignedVariable {
    private final GoVarDefinition myAssignedDefinition;
    private final GoNamedElement myPrimaryDefinition;

    private FromVarDeclaration(@NotNull GoVarDefinition assignedDefinition, @Nullable GoNamedElement primaryDefinition) {
      myAssignedDefinition = assignedDefinition;
      myPrimaryDefinition = primaryDefinition;
    }

    @Nullable
    @Override
    public GoNamedElement getDefinition() {
      return myPrimaryDefinition;
    }

    @NotNull
    @Override
    public GoVarDefinition getAssignedElement() {
      return myAssignedDefinition;
    }
  }
}
