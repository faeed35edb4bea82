/*
 * Reports Go code that gets a cancel function from context.WithCancel, WithTimeout or WithDeadline
 * and can reach the end of its enclosing function without using it. For each matching call, the
 * visitor finds the variable that receives the second result. A blank identifier is flagged at
 * once; otherwise the visitor walks the enclosing function's control flow forward from the
 * assignment. A path stops at the first instruction that references the variable, or at a bare
 * return when the variable is a named result. The first path that reaches an execution end instead
 * yields one problem on the variable and, where an end element is found, one at that end, each
 * with a navigation fix to the other.
 */
package com.selradex.inspections.vet;

import com.selradex.controlflow.GoControlFlowBuilder;
import com.selradex.controlflow.GoControlFlowProvider;
import com.selradex.controlflow.GoControlFlowUtil;
import com.selradex.controlflow.instructions.GoBranchInstructionBase;
import com.selradex.controlflow.instructions.GoExpressionStatementInstruction;
import com.selradex.controlflow.instructions.GoForLoopEndInstruction;
import com.selradex.controlflow.instructions.GoPsiInstruction;
import com.selradex.dataflow.GoDataFlowUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoAssignedVariable;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.codeInsight.controlflow.ControlFlowUtil.Operation.BREAK;
import static com.intellij.codeInsight.controlflow.ControlFlowUtil.Operation.CONTINUE;
import static com.intellij.codeInsight.controlflow.ControlFlowUtil.Operation.NEXT;

public class GoVetLostCancelInspection extends GoInspectionBase {
  /**
   * Constructors whose second result is the cancel function the inspection tracks.
   */
  private static final GoCallableDescriptorSet CANCEL_FUNCTIONS_CONSTRUCTORS = new GoCallableDescriptorSet(
    Set.of(
      GoFunctionDescriptor.of("context.WithCancel"),
      GoFunctionDescriptor.of("context.WithTimeout"),
      GoFunctionDescriptor.of("context.WithDeadline")
    )
  );

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        // Calls to anything other than the three constructors leave the visitor at once.
        if (!CANCEL_FUNCTIONS_CONSTRUCTORS.contains(call, true)) {
          return;
        }

        // A call with no enclosing var spec or assignment statement, such as one returned
        // directly, is not checked.
        PsiElement varSpecOrAssignment = PsiTreeUtil.getParentOfType(call, GoVarSpec.class, GoAssignmentStatement.class);
        if (varSpecOrAssignment == null) {
          return;
        }

        // the cancel function is the second value returned by the constructor
        GoAssignedVariable cancelVariable;
        if (varSpecOrAssignment instanceof GoVarSpec) {
          cancelVariable = GoAssignedVariable.from(((GoVarSpec)varSpecOrAssignment), 1);
        }
        else {
          // This holds because getParentOfType above was asked only for these two classes.
          assert varSpecOrAssignment instanceof GoAssignmentStatement;
          cancelVariable = GoAssignedVariable.from(((GoAssignmentStatement)varSpecOrAssignment), 1);
        }
        // A null result means no second target could be resolved, so there is nothing to track.
        if (cancelVariable == null) {
          return;
        }

        // Assigning the cancel function to the blank identifier throws it away, so it is reported
        // without any flow analysis.
        if (cancelVariable.getAssignedElement().textMatches("_")) {
          holder.registerProblem(cancelVariable.getAssignedElement(), message("go.inspection.discarded.context.cancel.function"));
          return;
        }

        // The check is skipped when the variable has no definition, or when a plain assignment
        // targets a variable defined outside the current function block, whose other uses a walk
        // over this one function would not see.
        if (cancelVariable.getDefinition() == null ||
            cancelVariable instanceof GoAssignedVariable.FromAssignment &&
            !GoDataFlowUtil.isInSameFunctionBlock(((GoAssignedVariable.FromAssignment)cancelVariable).getAssignedElement(), cancelVariable.getDefinition())) {
          return;
        }

        // The nearest enclosing declaration or literal is taken, so a call inside a closure is
        // analysed against the closure's own control flow.
        GoSignatureOwner enclosingFunction = PsiTreeUtil.getParentOfType(
          call,
          GoFunctionOrMethodDeclaration.class,
          GoFunctionLit.class
        );

        // Calls in a main function are not checked, and neither are calls outside any function.
        if (enclosingFunction == null ||
            enclosingFunction instanceof GoFunctionDeclaration && GoPsiUtil.isMainFunction((GoFunctionDeclaration) enclosingFunction)) {
          return;
        }

        ControlFlow controlFlow = GoControlFlowProvider.INSTANCE.getControlFlow(enclosingFunction);
        if (controlFlow == null) {
          return;
        }
        // The walk begins at the instruction for the whole var spec or assignment, not at the call
        // itself.
        Instruction startInstruction = GoControlFlowUtil.correspondingInstruction(varSpecOrAssignment, enclosingFunction, controlFlow);
        if (startInstruction == null) {
          return;
        }

        // For a named result, a bare return hands the variable back to the caller, so it counts as
        // a use further down.
        boolean variableIsNamedResultParameter =
          cancelVariable.getDefinition() instanceof GoParamDefinition && isNamedResultParameter((GoParamDefinition)cancelVariable.getDefinition());

        // NEXT follows an instruction's successors, CONTINUE drops them so that path ends, and
        // BREAK stops the whole walk after the first report.
        ControlFlowUtil.iterate(startInstruction.num(), controlFlow.getInstructions(), instruction -> {
          // The start instruction itself contains the variable, so without this guard it would
          // count as a use and end every path at once.
          if (instruction == startInstruction) return NEXT;

          if (usesVariable(instruction, cancelVariable.getDefinition(), variableIsNamedResultParameter)) return CONTINUE;

          // Calls that the flow builder treats as terminating stop execution without a normal
          // return, so reaching them is not reported.
          if (isExecutionEnd(instruction) && !isTerminatingCallInstruction(instruction)) {
            reportProblem(instruction, cancelVariable);
            return BREAK;
          }
          else return NEXT;
        }, false);
      }

      // The problem on the variable is always registered; it gets a fix to the end element only
      // when reportEndInstruction could locate and report one.
      private void reportProblem(@NotNull Instruction end,
                                 @NotNull GoAssignedVariable cancelVariable) {
        PsiElement reportedElement = reportEndInstruction(end, cancelVariable);
        if (reportedElement != null) {
          GoNavigateToQuickFix fix = new GoNavigateToQuickFix(reportedElement, GoBundle.message("go.inspection.problematic.execution.path.end"));
          holder.registerProblem(
            cancelVariable.getAssignedElement(),
            message("go.inspection.function.returns.without.calling.context.cancel.function"),
            fix
          );
        }
        else {
          holder.registerProblem(
            cancelVariable.getAssignedElement(),
            message("go.inspection.function.returns.without.calling.context.cancel.function")
          );
        }
      }

      // Maps the end instruction to a PSI element, registers the second problem there, and returns
      // the element; other kinds of instruction, or a branch without a condition, yield null and
      // no second report.
      @Nullable
      private PsiElement reportEndInstruction(@NotNull Instruction end,
                                        @NotNull GoAssignedVariable cancelVariable) {
        if (end instanceof GoPsiInstruction) {
          PsiElement element = ((GoPsiInstruction)end).getPsi();
          reportPsiElement(element, cancelVariable);
          return element;
        }
        else if (end instanceof GoForLoopEndInstruction) {
          // A loop end has no element of its own, so the for keyword of its loop stands for it.
          PsiElement forKeyword = ((GoForLoopEndInstruction)end).getLoopStartInstruction().getForStatement().getFor();
          reportIfForSwitchStatement(forKeyword, cancelVariable);
          return forKeyword;
        }
        else if (end instanceof GoBranchInstructionBase) {
          // When the condition belongs to an if, for or switch, the statement's keyword is
          // reported; otherwise the condition itself is.
          PsiElement conditionElement = ((GoBranchInstructionBase)end).getCondition();
          if (conditionElement != null) {
            PsiElement keyword = getKeywordOfIfForSwitchStatement(GoExpressionUtil.getParentIfForSwitchStatement(conditionElement));
            if (keyword != null) {
              reportIfForSwitchStatement(keyword, cancelVariable);
              return keyword;
            }
            else {
              reportPsiElement(conditionElement, cancelVariable);
              return conditionElement;
            }
          }
        }
        return null;
      }

      private void reportPsiElement(@NotNull PsiElement element,
                                    @NotNull GoAssignedVariable cancelVariable) {
        // The variable's text appears both in the message and in the label of the fix that leads
        // back to it.
        String assignedElementText = cancelVariable.getAssignedElement().getText();
        holder.registerProblem(
          element,
          message("go.inspection.execution.ends.without.context.cancel.function.after.instruction", assignedElementText),
          createNavigateFix(cancelVariable, assignedElementText)
        );
      }

      private void reportIfForSwitchStatement(@NotNull PsiElement statementKeyword,
                                              @NotNull GoAssignedVariable cancelVariable) {
        String assignedElementText = cancelVariable.getAssignedElement().getText();
        holder.registerProblem(
          statementKeyword,
          message(
            "go.inspection.execution.ends.without.context.cancel.function.after.statement",
            statementKeyword.getText(),
            assignedElementText
          ),
          createNavigateFix(cancelVariable, assignedElementText)
        );
      }

      @NotNull
      private GoNavigateToQuickFix createNavigateFix(@NotNull GoAssignedVariable cancelVariable,
                                                     @NotNull @Nls String assignedElementText) {
        // The label is the quoted variable text followed by the bundle's term, for example
        // 'cancel' and then that term.
        return new GoNavigateToQuickFix(
          cancelVariable.getAssignedElement(),
          "'" + assignedElementText + "' " + GoBundle.message("go.terms.function")
        );
      }
    };
  }

  private static boolean isNamedResultParameter(@NotNull GoParamDefinition parameter) {
    // Searches upward without being strict and stops at the signature, so only a definition inside
    // a result list, and not one among the input parameters, finds a GoResult.
    return PsiTreeUtil.getParentOfType(parameter, GoResult.class, false, GoSignature.class) != null;
  }

  private static boolean usesVariable(@NotNull Instruction instruction,
                                      @NotNull GoNamedElement variableDefinition,
                                      boolean variableIsNamedResultParameter) {
    // The instruction's whole PSI subtree is searched; instructions without PSI never count. Since
    // && binds tighter than ||, the named-result flag qualifies only the bare-return case, while
    // any reference that resolves to the definition always counts.
    return Optional.of(instruction)
      .map(i -> ObjectUtils.tryCast(i, GoPsiInstruction.class))
      .map(GoPsiInstruction::getPsi)
      .map(rootElement -> GoPsiTreeUtil.goTraverser()
             .withRoot(rootElement)
             .traverse()
             .find(
               element -> element instanceof GoReferenceExpression &&
                          ((GoReferenceExpression)element).resolve() == variableDefinition ||
                          element instanceof GoReturnStatement && ((GoReturnStatement)element).getExpressionList().isEmpty() &&
                          variableIsNamedResultParameter
             )
      )
      .isPresent();
  }

  /**
   * An end is an instruction whose only successor has no successors, meaning it leads straight to
   * the flow's exit; a return whose sole successor is the exit node matches.
   */
  private static boolean isExecutionEnd(@NotNull Instruction instruction) {
    Collection<Instruction> successors = instruction.allSucc();
    return successors.size() == 1 && ContainerUtil.getFirstItem(successors).allSucc().isEmpty();
  }

  /**
   * True only for expression-statement instructions whose PSI the builder treats as a terminating
   * call.
   */
  private static boolean isTerminatingCallInstruction(@NotNull Instruction instruction) {
    return Optional.of(instruction)
      .map(i -> ObjectUtils.tryCast(i, GoExpressionStatementInstruction.class))
      .map(GoExpressionStatementInstruction::getPsi)
      .filter(GoControlFlowBuilder::isTerminatingCall)
      .isPresent();
  }

  @Nullable
  private static PsiElement getKeywordOfIfForSwitchStatement(@Nullable GoStatement statement) {
    if (statement instanceof GoIfStatement) {
      return ((GoIfStatement)statement).getIf();
    }
    if (statement instanceof GoForStatement) {
      return ((GoForStatement)statement).getFor();
    }
    if (statement instanceof GoExprSwitchStatement) {
      return ((GoExprSwitchStatement)statement).getSwitchStart().getSwitch();
    }
    if (statement instanceof GoTypeSwitchStatement) {
      return ((GoTypeSwitchStatement)statement).getSwitchStart().getSwitch();
    }
    return null;
  }
}
