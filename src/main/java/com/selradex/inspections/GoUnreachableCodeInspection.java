package com.selradex.inspections;

import com.selradex.controlflow.GoControlFlowBuilder;
import com.selradex.controlflow.GoControlFlowProvider;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoVisitor;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reports code in function bodies and function literals that control flow never reaches.
 *
 * <p><strong>Inspector algorithm</strong>
 * <ol>
 *   <li>Walks the control flow of the body from its first instruction and marks every reached instruction.
 *   Terminating calls are noted; a testing skip call stops the walk and nothing is reported.</li>
 *   <li>Collects the elements of all instructions that didn't get marked as reachable.</li>
 *   <li>Skips collected elements whose parent is unreachable too, and <code>return</code> statements
 *   when the flow contains a terminating call.</li>
 *   <li>Reports remaining elements as unreachable.</li>
 * </ol>
 */
public class GoUnreachableCodeInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {

      @Override
      public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
        // Declarations and literals are analysed separately, each with its own control flow.
        reportUnreachable(o);
      }

      @Override
      public void visitFunctionLit(@NotNull GoFunctionLit o) {
        reportUnreachable(o);
      }

      private void reportUnreachable(@NotNull PsiElement element) {
        ControlFlow controlFlow = GoControlFlowProvider.INSTANCE.getControlFlow(element);
        if (controlFlow == null) {
          return;
        }
        Instruction[] allInstructions = controlFlow.getInstructions();
        Set<Instruction> reachable = new HashSet<>();
        // Refs let the lambda set flags; they stay null when never set, so they're compared with
        // Boolean.TRUE.
        Ref<Boolean> controlFlowHasTerminatingCalls = Ref.create();
        Ref<Boolean> controlFlowHasTestingSkipCalls = Ref.create();
        // Walks from instruction 0; an instruction is reachable only if this walk visits it.
        ControlFlowUtil.process(allInstructions, 0, instruction -> {
          reachable.add(instruction);
          GoCallExpr callExpr = ObjectUtils.tryCast(instruction.getElement(), GoCallExpr.class);
          if (callExpr != null && GoControlFlowBuilder.isTerminatingCall(callExpr)) {
            controlFlowHasTerminatingCalls.set(Boolean.TRUE);
            if (GoStdlibUtil.isTestingSkipCall(callExpr)) {
              controlFlowHasTestingSkipCalls.set(Boolean.TRUE);
              // Returning false stops the whole walk, leaving later instructions unmarked, so
              // their reports are suppressed below.
              return false;
            }
          }
          return true;
        });

        // Nothing is reported once a testing skip call was found.
        if (Boolean.TRUE.equals(controlFlowHasTestingSkipCalls.get())) {
          return;
        }

        // A set removes duplicates when several instructions point at the same element.
        Set<PsiElement> allUnreachableElements = new HashSet<>();
        for (Instruction instruction : allInstructions) {
          PsiElement instructionElement = instruction.getElement();
          if (instructionElement != null && !reachable.contains(instruction)) {
            allUnreachableElements.add(instructionElement);
          }
        }

        for (PsiElement unreachable : allUnreachableElements) {
          // Only the outermost unreachable element is reported, e.g. a whole statement rather than
          // each of its parts.
          if (allUnreachableElements.contains(unreachable.getParent())) {
            continue; // the unreachable parent covers this element.
          }
          // Return statements are not reported when the flow has terminating calls.
          if (unreachable instanceof GoReturnStatement && Boolean.TRUE.equals(controlFlowHasTerminatingCalls.get())) {
            continue;
          }
          holder.registerProblem(
            unreachable,
            message("go.inspection.problem.unreachable.code")
          );
        }
      }
    };
  }
}
