/*
 * Tracks, along the control flow, which error variable each variable was assigned together with in
 * a multi-value assignment such as v, err := f(). For each instruction, recalculate first merges
 * the states of reachable predecessors into the map stored for that instruction. Errors the
 * nilness data flow does not mark NOT_NIL or MAYBE_NIL on the predecessor are left out of the
 * merge. InstructionProcessor then applies the instruction's own assignments or expression effects
 * to that same map. The boolean result reports whether the stored state for the instruction
 * changed.
 */
package com.selradex.dataflow;

import com.selradex.controlflow.instructions.GoAssignmentStatementInstruction;
import com.selradex.controlflow.instructions.GoExpressionInstruction;
import com.selradex.controlflow.instructions.GoRecvStatementInstruction;
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction;
import com.selradex.controlflow.instructions.GoVarDeclarationInstruction;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVarsAndErrorsFunction implements GoDataFlowFunction {
  private final GoDataFlow myDataFlow;
  private final GoVarsAndErrorsDataFlow myVarsAndErrorsDataFlow;

  public GoVarsAndErrorsFunction(@NotNull GoDataFlow dataFlow) {
    myDataFlow = dataFlow;
    // The per-instruction maps belong to this store and are mutated directly, never replaced.
    myVarsAndErrorsDataFlow = dataFlow.getVarsAndErrorsDataFlow();
  }

  @NotNull
  @Override
  public GoDataFlow getDataFlow() {
    return myDataFlow;
  }

  @Override
  public boolean recalculate(@NotNull Instruction instruction) {
    // Merging must come first because the processor edits the merged map, so the instruction's
    // effect lands on top of the incoming state; |= keeps a change from either step.
    boolean recalculated = mergeDataFlowOfPreviousInstructions(instruction);
    InstructionProcessor processor = new InstructionProcessor(myVarsAndErrorsDataFlow.getVarsAndErrors(instruction));
    recalculated |= processor.process(instruction);
    return recalculated;
  }

  private boolean mergeDataFlowOfPreviousInstructions(@NotNull Instruction instruction) {
    // Unions the error sets per variable across predecessors, e.g. A has v->{e1} and B has
    // v->{e2}, so the merge is v->{e1, e2}; if e1 is NIL on A, it is v->{e2}.
    Map<GoNamedElement, Set<GoNamedElement>> merged = new HashMap<>();
    GoNilnessDataFlow nilnessDataFlow = myDataFlow.getNilnessDataFlow();
    for (Instruction prev : instruction.allPred()) {
      if (myDataFlow.isUnreachable(prev)) continue;

      Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors = myVarsAndErrorsDataFlow.getVarsAndErrors(prev);
      // With no nilness map every lookup gives null, which maybeNotNil rejects, so that
      // predecessor adds only variables with empty error sets.
      Map<GoNamedElement, GoNilness> nilnessMap = ObjectUtils.notNull(nilnessDataFlow.getNilnessMap(prev), Collections.emptyMap());

      // errors known to be nil on this path are not carried over
      varsAndErrors.forEach((var, errors) -> {
        // An error missing from the nilness map is dropped as well, not only one known to be nil.
        List<GoNamedElement> maybeNotNilErrors = ContainerUtil.filter(errors, error -> maybeNotNil(nilnessMap.get(error)));
        Set<GoNamedElement> mergedErrors = merged.get(var);
        if (mergedErrors == null) {
          // A variable whose errors were all filtered still gets an entry, with an empty set; the
          // fresh HashSet keeps predecessor sets from being shared or changed.
          merged.put(var, new HashSet<>(maybeNotNilErrors));
        }
        else {
          mergedErrors.addAll(maybeNotNilErrors);
        }
      });
    }

    boolean recalculated = false;
    Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors = myVarsAndErrorsDataFlow.getVarsAndErrors(instruction);
    // Contents are swapped in place because the store keeps handing out this same map object.
    if (!merged.equals(varsAndErrors)) {
      varsAndErrors.clear();
      varsAndErrors.putAll(merged);
      recalculated = true;
    }
    return recalculated;
  }

  private static boolean maybeNotNil(@Nullable GoNilness nilness) {
    return nilness == GoNilness.NOT_NIL || nilness == GoNilness.MAYBE_NIL;
  }

  /**
   * Applies one instruction's effect to the given map, which it mutates rather than copies.
   */
  private static class InstructionProcessor {
    private final Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors;

    InstructionProcessor(@NotNull Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors) {
      this.varsAndErrors = varsAndErrors;
    }

    /**
     * Instruction types not listed leave the state as it is and return false.
     */
    public boolean process(@NotNull Instruction instruction) {
      if (instruction instanceof GoExpressionInstruction) {
        return processExpression(((GoExpressionInstruction)instruction).getPsi());
      }
      if (instruction instanceof GoVarDeclarationInstruction) {
        GoVarDeclaration varDeclaration = ((GoVarDeclarationInstruction)instruction).getPsi();
        boolean recalculated = false;
        for (GoVarSpec varSpec : varDeclaration.getVarSpecList()) {
          recalculated |= processVarDefinitions(varSpec);
        }
        return recalculated;
      }
      if (instruction instanceof GoShortVarDeclarationInstruction) {
        GoShortVarDeclaration declaration = ((GoShortVarDeclarationInstruction)instruction).getPsi();
        return processShortVarDefinitions(declaration);
      }
      if (instruction instanceof GoAssignmentStatementInstruction) {
        GoAssignmentStatement assignment = ((GoAssignmentStatementInstruction)instruction).getPsi();
        return processAssignments(assignment.getLeftHandExprList().getExpressionList(), assignment.getExpressionList());
      }
      if (instruction instanceof GoRecvStatementInstruction) {
        GoRecvStatement statement = ((GoRecvStatementInstruction)instruction).getPsi();
        // A receive statement without an assign token falls through to return false.
        if (statement.getAssign() != null) {
          return processAssignments(statement.getLeftExpressionsList(), statement.getRightExpressionsList());
        }
      }
      return false;
    }

    private boolean processExpression(@NotNull GoExpression expression) {
      boolean updated = false;
      // Variables found by findUnpredictableVars lose their entry; the result is true only if an
      // entry was really removed.
      for (GoNamedElement var : GoDataFlowUtil.findUnpredictableVars(expression)) {
        updated |= varsAndErrors.remove(var) != null;
      }
      return updated;
    }

    private boolean processVarDefinitions(@NotNull GoVarSpec varSpec) {
      List<GoVarDefinition> definitions = varSpec.getDefinitionList();
      GoVarDefinition errorVariable = GoDataFlowUtil.findLastErrorInMultiValueAssignment(definitions, varSpec.getRightExpressionsList());
      // Returns true whenever an error variable is found, even if the mapping ends up the same.
      if (errorVariable == null) return false;

      // For var a, b, err = f(), otherVariables is {a, b}, and each is mapped to {err}.
      Set<GoNamedElement> otherVariables = remove(definitions, errorVariable);
      updateVarsAndErrorsMapping(errorVariable, otherVariables);
      return true;
    }

    private boolean processAssignments(@NotNull List<GoExpression> leftExpressions, @NotNull List<GoExpression> rightExpressions) {
      // Left-hand expressions that resolve to no var definition are skipped by mapNotNull.
      List<GoNamedElement> definitions = ContainerUtil.mapNotNull(leftExpressions, GoDataFlowUtil::findVarDefinition);
      GoNamedElement errorVariable = GoDataFlowUtil.findVarDefinition(
        GoDataFlowUtil.findLastErrorInMultiValueAssignment(leftExpressions, rightExpressions)
      );
      return processAssignments(definitions, errorVariable);
    }

    private boolean processShortVarDefinitions(@NotNull GoShortVarDeclaration declaration) {
      List<GoNamedElement> definitions =
        ContainerUtil.mapNotNull(declaration.getDefinitionList(), GoInspectionUtil::getPrimaryDefinition);
      GoNamedElement errorVariable =
        GoDataFlowUtil.findLastErrorInMultiValueAssignment(definitions, declaration.getRightExpressionsList());
      return processAssignments(definitions, errorVariable);
    }

    /**
     * With an error variable the variables are re-paired with it; otherwise the assignment only
     * overwrites them, so their old pairings are dropped.
     */
    private boolean processAssignments(@NotNull List<GoNamedElement> allVariables, @Nullable GoNamedElement errorVariable) {
      if (errorVariable != null) {
        Set<GoNamedElement> otherVariables = remove(allVariables, errorVariable);
        updateVarsAndErrorsMapping(errorVariable, otherVariables);
        return true;
      }

      return removeVariables(allVariables);
    }

    private void updateVarsAndErrorsMapping(@NotNull GoNamedElement errorVariable, @NotNull Set<GoNamedElement> otherVariables) {
      // The error is removed from every set before the new entries go in, so a reassigned error no
      // longer pairs with older variables; doing it after would strip it from the new sets too.
      varsAndErrors.forEach((var, errors) -> {
        errors.remove(errorVariable);
      });
      // put replaces any earlier entry for these variables.
      otherVariables.forEach(var -> varsAndErrors.put(var, ContainerUtil.newHashSet(errorVariable)));
    }

    /**
     * Drops the variables both as keys and as errors, e.g. assigning [err] over {v->{err},
     * err->{}} leaves {v->{}}.
     */
    private boolean removeVariables(@NotNull List<GoNamedElement> variables) {
      boolean recalculated = false;
      for (GoNamedElement variable : variables) {
        recalculated |= varsAndErrors.remove(variable) != null;
      }
      for (Set<GoNamedElement> errors : varsAndErrors.values()) {
        recalculated |= errors.removeAll(variables);
      }
      return recalculated;
    }

    @NotNull
    private static Set<GoNamedElement> remove(@NotNull List<? extends GoNamedElement> definitions, @NotNull GoNamedElement definition) {
      Set<GoNamedElement> otherVariables = new HashSet<>(definitions);
      otherVariables.remove(definition);
      return otherVariables;
    }
  }
}
