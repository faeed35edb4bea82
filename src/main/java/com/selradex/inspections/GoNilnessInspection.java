/*
 * Reports Go code where a local variable or parameter may be nil at a point where nil panics,
 * blocks, or makes a condition constant. A visitor built per inspection session checks method and
 * function-value calls, field access, channel sends and receives, pointer dereferences, map entry
 * assignment, slice indexing, nil and len comparisons, and range loops. Each check resolves the
 * operand to a variable or parameter definition and finds the usage's instruction in the enclosing
 * function's control flow. It then reads the nilness map and the variable-to-error map that the
 * data flow holds at that instruction. Data flow is built lazily per function and memoised in a
 * map kept in the session's user data, so buildGoVisitor must install that map before any lookup.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.controlflow.GoControlFlowProvider;
import com.selradex.controlflow.GoControlFlowUtil;
import com.selradex.controlflow.instructions.GoForLoopStartInstruction;
import com.selradex.dataflow.GoDataFlow;
import com.selradex.dataflow.GoDataFlowBuilder;
import com.selradex.dataflow.GoDataFlowUtil;
import com.selradex.dataflow.GoNilness;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.notNull;
import static com.intellij.util.ObjectUtils.tryCast;

public class GoNilnessInspection extends GoInspectionBase {
  /**
   * Per-session cache from each enclosing function declaration or function literal to its built
   * data flow, so that all usages inside one function share a single build.
   */
  private static final Key<Map<PsiElement, GoDataFlow>> DATAFLOW_CACHE = Key.create("Dataflow cache: function -> dataflow");

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // Installs a fresh cache for this session; getDataFlow calls requireNonNull on it, so lookups
    // only work after this put has run.
    session.putUserData(DATAFLOW_CACHE, new HashMap<>());

    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpr) {
        super.visitCallExpr(callExpr);
        // A method call such as x.M() takes the first branch, with the qualifier x as receiver;
        // any other call falls to the function-value branch below.
        GoReferenceExpression ref = GoPsiUtil.getCallReference(callExpr);
        PsiElement resolve = ref != null ? ref.resolve() : null;
        if (resolve instanceof GoMethodDeclaration || resolve instanceof GoMethodSpec) {
          GoResolvable qualifier = ref.getResolvableQualifier();
          GoNamedElement var = qualifier != null ? tryCastToVariableOrParameterDefinition(qualifier.resolve()) : null;
          if (var == null) return;

          DataFlowAtContext dataFlow = getDataFlowAtContext(session, callExpr);
          // When the variable has an entry in the error map, checkCorrespondingError decides
          // instead and always returns true, so the plain nil check below is skipped even if it
          // reported nothing.
          if (checkCorrespondingError(var, qualifier, dataFlow)) return;

          if (mayBeNil(var, dataFlow)) {
            // tryCast gives null for a GoMethodSpec, so interface method calls always get the
            // dereference message. Methods whose receiver is a pointer, slice or map get only a
            // weak warning, because such a method can still run with a nil receiver.
            if (allowsNilReceiver((GoMethodDeclaration)tryCast(resolve, GoMethodDeclaration.class))) {
              GoInspectionMessage msg = message("go.inspection.problem.receiver.may.be.nil.in.call", code(qualifier), code("nil"));
              holder.registerProblem(callExpr, msg, nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, callExpr));
            }
            else {
              GoInspectionMessage msg = message("go.inspection.problem.method.call.may.lead.to.nil.pointer.dereference", REF);
              holder.registerProblem(callExpr, msg);
            }
          }
        }
        else {
          // Function-value branch: an unqualified call like f() where f resolves to a variable or
          // parameter whose underlying type is a function type.
          GoNamedElement var = tryCastToVariableOrParameterDefinition(resolve);
          if (ref != null && ref.getQualifier() == null && var != null) {
            GoType underlyingType = ref.getGoUnderlyingType(null);
            if (!(underlyingType instanceof GoFunctionType)) return;

            DataFlowAtContext dataFlow = getDataFlowAtContext(session, callExpr);
            if (checkCorrespondingError(var, callExpr, dataFlow)) return;

            if (mayBeNil(var, dataFlow)) {
              holder.registerProblem(callExpr, message("go.inspection.problem.function.call.may.lead.to.nil.pointer.dereference", REF));
            }
          }
        }
      }

      @Override
      public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
        super.visitReferenceExpression(ref);
        PsiElement resolve = ref.resolve();
        // Only field selections are checked, e.g. p.name; the qualifier p is the variable whose
        // nilness matters.
        if (!(resolve instanceof GoFieldDefinition) && !(resolve instanceof GoAnonymousFieldDefinition)) return;

        GoResolvable qualifier = ref.getResolvableQualifier();
        GoNamedElement var = qualifier != null ? tryCastToVariableOrParameterDefinition(qualifier.resolve()) : null;
        if (var == null) return;

        DataFlowAtContext dataFlow = getDataFlowAtContext(session, ref);
        if (checkCorrespondingError(var, qualifier, dataFlow)) return;

        if (mayBeNil(var, dataFlow)) {
          holder.registerProblem(ref, message("go.inspection.problem.accessing.field.may.lead.to.nil.pointer.dereference", REF));
        }
      }

      @Override
      public void visitSendStatement(@NotNull GoSendStatement sendStmt) {
        super.visitSendStatement(sendStmt);
        // In a select that has a default clause, a send on a nil channel is never chosen, so the
        // statement cannot block there.
        if (isFromSelectCaseWithDefault(sendStmt)) return;

        GoReferenceExpression chanRef = tryCast(sendStmt.getChannelExpression(), GoReferenceExpression.class);
        // Only a plain channel variable is tracked; a qualified channel such as s.ch <- v returns
        // here.
        if (chanRef == null || chanRef.getQualifier() != null) {
          return;
        }

        GoNamedElement var = tryCastToVariableOrParameterDefinition(chanRef.resolve());
        if (var == null) return;

        DataFlowAtContext dataFlow = getDataFlowAtContext(session, sendStmt);
        if (checkCorrespondingError(var, sendStmt, dataFlow)) return;

        if (mayBeNil(var, dataFlow)) {
          GoInspectionMessage message = message("go.inspection.problem.send.may.block.because.of.nil.channel", code("nil"));
          holder.registerProblem(sendStmt, message, nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, sendStmt));
        }
      }

      @Override
      public void visitUnaryExpr(@NotNull GoUnaryExpr unaryExpr) {
        super.visitUnaryExpr(unaryExpr);

        boolean isChannelRead = unaryExpr.getArrow() != null;
        // Two unary forms are handled: a receive <-ch (arrow) and a dereference *p (mul); every
        // other unary operator returns.
        if (!isChannelRead && unaryExpr.getMul() == null) return;

        // receiveStatement is non-null only when the receive is the operand of a GoRecvStatement;
        // for a dereference it stays null, and the select check then returns false.
        GoRecvStatement receiveStatement = isChannelRead ? tryCast(unaryExpr.getParent(), GoRecvStatement.class) : null;
        if (isFromSelectCaseWithDefault(receiveStatement)) return;

        GoReferenceExpression ref = tryCast(unaryExpr.getExpression(), GoReferenceExpression.class);
        GoNamedElement var = ref != null ? tryCastToVariableOrParameterDefinition(ref.resolve()) : null;
        if (var == null) return;

        DataFlowAtContext dataFlow = getDataFlowAtContext(session, unaryExpr);
        if (checkCorrespondingError(var, unaryExpr, dataFlow)) return;

        if (mayBeNil(var, dataFlow)) {
          GoInspectionMessage message = isChannelRead
                                        ? message("go.inspection.problem.receive.may.block.because.of.nil.channel", code("nil"))
                                        : message("go.inspection.problem.potential.nil.pointer.dereference");
          // Blocking on a nil channel is shown as a weak warning, while a nil pointer dereference
          // keeps the default severity.
          ProblemHighlightType highlightingType = isChannelRead
                                                  ? nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, unaryExpr)
                                                  : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
          holder.registerProblem(unaryExpr, message, highlightingType);
        }
      }

      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignmentStatement) {
        super.visitAssignmentStatement(assignmentStatement);
        List<GoExpression> targetExprs = assignmentStatement.getLeftHandExprList().getExpressionList();
        for (GoExpression targetExpr : targetExprs) {
          // Only assignment targets are checked because writing m[k] = v panics on a nil map while
          // reading from it does not; notNilInsideLoop is false, so no loop guard can clear the
          // report.
          if (targetExpr instanceof GoIndexOrSliceExpr &&
              containerMayBeNil((GoIndexOrSliceExpr)targetExpr, GoMapType.class::isInstance, false)) {
            holder.registerProblem(targetExpr, message("go.inspection.problem.assignment.to.entry.may.panic.because.of.nil.map", code(
              "nil")));
          }
        }
      }

      @Override
      public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr indexOrSliceExpr) {
        super.visitIndexOrSliceExpr(indexOrSliceExpr);
        // Only slices count, not arrays; safeIndexing excludes slice expressions that work on nil.
        // notNilInsideLoop is true, so in for i := 0; i < len(s); i++ { s[i] } nothing is
        // reported, since with s nil the body never runs.
        if (!safeIndexing(indexOrSliceExpr) &&
            containerMayBeNil(indexOrSliceExpr, t -> t instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)t).isArray(), true)) {
          holder.registerProblem(indexOrSliceExpr, message("go.inspection.problem.indexing.may.panic.because.of.nil.slice", code("nil")));
        }
      }

      @Override
      public void visitConditionalExpr(@NotNull GoConditionalExpr conditionalExpr) {
        super.visitConditionalExpr(conditionalExpr);

        // The four patterns are tried in order and the first match decides. For x == nil: NIL
        // means always true, NOT_NIL always false, and MAYBE_NIL or UNKNOWN reports nothing.
        GoNamedElement var = GoDataFlowUtil.findVarEqNil(conditionalExpr);
        if (var != null) {
          GoNilness nilness = getNilness(var, getDataFlowAtContext(session, conditionalExpr));
          if (nilness == GoNilness.NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, true, true);
          }
          else if (nilness == GoNilness.NOT_NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, false, false);
          }
          return;
        }

        var = GoDataFlowUtil.findVarNotEqNil(conditionalExpr);
        if (var != null) {
          GoNilness nilness = getNilness(var, getDataFlowAtContext(session, conditionalExpr));
          // For x != nil the results are inverted: NOT_NIL makes it always true and NIL always
          // false.
          if (nilness == GoNilness.NOT_NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, true, false);
          }
          else if (nilness == GoNilness.NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, false, true);
          }
          return;
        }

        var = GoDataFlowUtil.findVarLenEqZero(conditionalExpr);
        if (var != null) {
          // len(x) == 0 is judged only when x is NIL, since a nil slice or map has length 0; a
          // non-nil value may still be empty, so NOT_NIL proves nothing.
          GoNilness nilness = getNilness(var, getDataFlowAtContext(session, conditionalExpr));
          if (nilness == GoNilness.NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, true, true);
          }
          return;
        }

        var = GoDataFlowUtil.findVarLenNotEqZero(conditionalExpr);
        if (var != null) {
          GoNilness nilness = getNilness(var, getDataFlowAtContext(session, conditionalExpr));
          // Likewise len(x) != 0 is reported as always false only when x is known NIL.
          if (nilness == GoNilness.NIL) {
            reportAlwaysTrueFalse(conditionalExpr, var, false, true);
          }
        }
      }

      @Override
      public void visitRangeClause(@NotNull GoRangeClause o) {
        super.visitRangeClause(o);
        GoReferenceExpression ref = tryCast(o.getRangeExpression(), GoReferenceExpression.class);
        GoNamedElement varOrParameter = ref != null ? tryCastToVariableOrParameterDefinition(ref.resolve()) : null;
        // Nilness is read just before the nearest preceding loop start instead of at the clause
        // itself. requireNonNull cannot throw, because a null variable gives UNKNOWN.
        GoNilness nilness = getNilnessBeforeLoopStart(o, varOrParameter);
        if (nilness == GoNilness.NIL) {
          holder.registerProblem(o, message("go.inspection.problem.nil.loop.is.always.skipped", code(Objects.requireNonNull(varOrParameter)),
                                            code("nil")));
        }
      }

      private boolean checkCorrespondingError(@NotNull GoNamedElement var,
                                              @NotNull PsiElement usage,
                                              @Nullable DataFlowAtContext dataFlow) {
        if (dataFlow == null) return false;
        Set<GoNamedElement> errors = dataFlow.varsAndErrors.get(var);
        if (errors == null) return false;

        if (!errors.isEmpty() && getNilness(var, dataFlow) != GoNilness.NOT_NIL) {
          holder.registerProblem(usage, message("go.inspection.problem.corresponding.error.may.be.not.nil", code(var), code("nil"),
                                                code("nil")));
        }
        return true;
      }

      private boolean containerMayBeNil(@NotNull GoIndexOrSliceExpr indexOrSliceExpr,
                                        @NotNull Predicate<GoType> containerTypePredicate,
                                        boolean notNilInsideLoop) {
        GoExpression indexedExpr = indexOrSliceExpr.getExpression();
        // The predicate sees the underlying type, so named slice and map types qualify; a null
        // type is passed to it as well.
        GoType type = indexedExpr != null ? indexedExpr.getGoUnderlyingType(null) : null;
        if (!containerTypePredicate.test(type)) return false;

        // Only indexing of a plain variable or parameter reference is tracked; a field or call
        // result as container never reports.
        GoReferenceExpression ref = tryCast(indexedExpr, GoReferenceExpression.class);
        GoNamedElement varOrParameter = ref != null ? tryCastToVariableOrParameterDefinition(ref.resolve()) : null;
        boolean mayBeNil = varOrParameter != null && mayBeNil(varOrParameter, getDataFlowAtContext(session, indexOrSliceExpr));

        // With notNilInsideLoop set, a for condition that uses len of the same variable counts as
        // proof that the access is guarded.
        return mayBeNil && (!notNilInsideLoop || !isInsideLoopWithConditionDependingOnIndexedExpressionLen(indexOrSliceExpr, varOrParameter));
      }

      private boolean mayBeNil(@NotNull GoNamedElement var, @Nullable DataFlowAtContext dataFlow) {
        GoNilness nilness = getNilness(var, dataFlow);
        // NIL and MAYBE_NIL count as may-be-nil; UNKNOWN, which also covers missing data, does
        // not, so the absence of data flow never produces a report.
        return nilness == GoNilness.NIL || nilness == GoNilness.MAYBE_NIL;
      }

      @NotNull
      private GoNilness getNilness(@NotNull GoNamedElement var, @Nullable DataFlowAtContext dataFlow) {
        // A null dataFlow (unsafe call, no instruction, empty or unreachable flow) and a variable
        // absent from the map both give UNKNOWN.
        return dataFlow != null ? dataFlow.nilnessMap.getOrDefault(var, GoNilness.UNKNOWN) : GoNilness.UNKNOWN;
      }

      @NotNull
      private GoNilness getNilnessBeforeLoopStart(@NotNull PsiElement usage, @Nullable GoNamedElement var) {
        if (var == null) return GoNilness.UNKNOWN;

        // Same control-flow lookup as getDataFlowAtContext, but the nilness comes from the state
        // before the loop start, not from the state at the usage.
        PsiElement enclosingFunction = PsiTreeUtil.getParentOfType(usage, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
        ControlFlow controlFlow = enclosingFunction != null ? GoControlFlowProvider.INSTANCE.getControlFlow(enclosingFunction) : null;
        Instruction instruction = controlFlow != null ? GoControlFlowUtil.correspondingInstruction(usage, enclosingFunction, controlFlow)
                                                      : null;
        Instruction loopStart = instruction != null ? findLoopStart(controlFlow, instruction) : null;
        if (loopStart == null) return GoNilness.UNKNOWN;

        GoDataFlow dataFlow = getDataFlow(session, enclosingFunction, controlFlow);
        // Reachability is tested for the usage's own instruction, not for the loop start; either
        // failure gives UNKNOWN.
        if (dataFlow != GoDataFlow.EMPTY && !dataFlow.isUnreachable(instruction)) {
          Map<GoNamedElement, GoNilness> nilnessMap = GoDataFlowBuilder.getNilnessBefore(loopStart, dataFlow);
          return nilnessMap.getOrDefault(var, GoNilness.UNKNOWN);
        }
        return GoNilness.UNKNOWN;
      }

      // Nearest loop start instruction preceding the given one in the control flow
      @Nullable
      private Instruction findLoopStart(@NotNull ControlFlow controlFlow, @NotNull Instruction instruction) {
        Instruction[] instructions = controlFlow.getInstructions();
        // Walks backwards from the instruction just before the usage, using num() as the index
        // into getInstructions(); with no loop start before it, the result is null.
        for (int i = instruction.num() - 1; i >= 0; i--) {
          Instruction prev = instructions[i];
          if (prev instanceof GoForLoopStartInstruction) {
            return prev;
          }
        }
        return null;
      }

      private void reportAlwaysTrueFalse(@NotNull GoConditionalExpr conditionalExpr,
                                         @NotNull GoNamedElement var,
                                         boolean isTrue,
                                         boolean isNil) {
        // isTrue is the constant value the condition always has; isNil only picks whether the
        // message explains it by nil or by not-nil.
        if (isNil) {
          holder.registerProblem(conditionalExpr, message("go.inspection.problem.condition.is.always.true.or.false.because.of.nil",
                                                          code(String.valueOf(isTrue)), code(var), code("nil")));
        }
        else {
          holder.registerProblem(conditionalExpr, message("go.inspection.problem.condition.is.always.true.or.false.because.of.not.nil",
                                                          code(String.valueOf(isTrue)), code(var), code("nil")));
        }
      }
    };
  }

  @Nullable
  private static GoNamedElement tryCastToVariableOrParameterDefinition(@Nullable PsiElement element) {
    // Anything other than a variable or parameter definition, including null, gives null, and
    // every caller then skips the usage.
    return element instanceof GoVarDefinition ? (GoVarDefinition)element : tryCast(element, GoParamDefinition.class);
  }

  @Nullable
  private static DataFlowAtContext getDataFlowAtContext(@NotNull LocalInspectionToolSession session, @NotNull PsiElement context) {
    // getParentOfType stops at the nearest of the three classes, so only a call between the
    // context and its enclosing function counts. When that call is one GoStdlibUtil classifies as
    // an unsafe function call, no data flow is returned.
    PsiElement parent = PsiTreeUtil.getParentOfType(context, GoCallExpr.class, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    if (GoStdlibUtil.isUnsafeFunctionCall(tryCast(parent, GoCallExpr.class))) return null;

    PsiElement enclosingFunction = PsiTreeUtil.getParentOfType(context, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    ControlFlow controlFlow = enclosingFunction != null ? GoControlFlowProvider.INSTANCE.getControlFlow(enclosingFunction) : null;
    Instruction instruction = controlFlow != null ? GoControlFlowUtil.correspondingInstruction(context, enclosingFunction, controlFlow)
                                                  : null;
    // A context without a matching instruction in the control flow has no nilness facts, so the
    // callers treat it as UNKNOWN.
    if (instruction == null) return null;

    GoDataFlow dataFlow = getDataFlow(session, enclosingFunction, controlFlow);
    // GoDataFlow.EMPTY is compared by identity; a usage in unreachable code yields null and so is
    // never reported.
    if (dataFlow != GoDataFlow.EMPTY && !dataFlow.isUnreachable(instruction)) {
      Map<GoNamedElement, GoNilness> nilnessMap = dataFlow.getNilnessDataFlow().getNilnessMap(instruction);
      Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors = dataFlow.getVarsAndErrorsDataFlow().getVarsAndErrors(instruction);
      // A missing nilness map becomes an empty map, so getNilness falls back to UNKNOWN;
      // varsAndErrors is passed on as returned.
      return new DataFlowAtContext(notNull(nilnessMap, Collections.emptyMap()), varsAndErrors);
    }
    return null;
  }

  @NotNull
  private static GoDataFlow getDataFlow(@NotNull LocalInspectionToolSession session,
                                        @NotNull PsiElement enclosingFunction,
                                        @NotNull ControlFlow controlFlow) {
    Map<PsiElement, GoDataFlow> dataFlowCache = Objects.requireNonNull(session.getUserData(DATAFLOW_CACHE));
    // computeIfAbsent builds the flow once per function per session, keyed by the PSI element of
    // the function declaration or literal.
    return dataFlowCache.computeIfAbsent(enclosingFunction, function -> GoDataFlowBuilder.build(controlFlow, enclosingFunction));
  }

  private static boolean allowsNilReceiver(@Nullable GoMethodDeclaration methodDeclaration) {
    if (methodDeclaration == null) return false;
    GoType receiverType = methodDeclaration.getReceiverType();
    // A pointer receiver returns true at once. Otherwise a value receiver whose underlying type is
    // a slice or map returns true, e.g. type L []int; func (l L) Len() int; arrays and all other
    // types return false, as does a missing receiver type.
    if (receiverType instanceof GoPointerType) return true;
    GoType underlyingType = receiverType != null ? receiverType.getContextlessUnderlyingType() : null;
    return (underlyingType instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlyingType).isArray())
           || underlyingType instanceof GoMapType;
  }

  private static boolean isInsideLoopWithConditionDependingOnIndexedExpressionLen(@NotNull GoIndexOrSliceExpr indexOrSliceExpr,
                                                                                  @NotNull GoNamedElement indexedVar) {
    // Only the nearest enclosing for statement is examined; a range loop returns false because it
    // has no condition to inspect.
    GoForStatement forStatement = PsiTreeUtil.getParentOfType(indexOrSliceExpr, GoForStatement.class);
    if (forStatement == null || forStatement.getRangeClause() != null) return false;

    GoForClause forClause = forStatement.getForClause();
    // For a three-part loop the whole for clause is visited, init and post statements included;
    // otherwise the bare condition of for cond { } is used.
    PsiElement condition = forClause != null ? forClause : forStatement.getExpression();
    if (condition == null) return false;

    Ref<Boolean> conditionDependsOnIndexedExpressionLen = Ref.create();
    condition.accept(new GoRecursiveVisitor() {
      @Override
      public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
        super.visitReferenceExpression(o);
        // A reference counts only when it resolves to the indexed variable and is a direct
        // argument of builtin len, as in i < len(s).
        if (!indexedVar.isEquivalentTo(o.resolve())) return;

        GoArgumentList argumentList = tryCast(o.getParent(), GoArgumentList.class);
        GoCallExpr call = argumentList != null ? tryCast(argumentList.getParent(), GoCallExpr.class) : null;
        if (call != null && GoPsiUtil.isBuiltinFunctionCall(call, "len")) {
          conditionDependsOnIndexedExpressionLen.set(Boolean.TRUE);
        }
      }
    });

    // The Ref starts out empty, so when nothing matched, get() returns null and the result is
    // false.
    return Boolean.TRUE.equals(conditionDependsOnIndexedExpressionLen.get());
  }

  // A slice expression whose bounds are all absent or zero (like s[:] or s[0:0]) does not panic on a nil slice
  private static boolean safeIndexing(@NotNull GoIndexOrSliceExpr indexOrSliceExpr) {
    Trinity<GoExpression, GoExpression, GoExpression> indices = indexOrSliceExpr.getIndices();
    Long firstValue = indexValue(indices.first);
    Long secondValue = indexValue(indices.second);
    Long thirdValue = indexValue(indices.third);
    // A null bound covers both a missing bound and one with no integer value. The colon test stops
    // plain indexing like s[0] from passing just because its single index is zero.
    return (firstValue == null || firstValue == 0)
           && (secondValue == null || secondValue == 0)
           && (thirdValue == null || thirdValue == 0)
           && indexOrSliceExpr.getNode().findChildByType(GoTypes.COLON) != null;
  }

  @Contract("null -> null")
  private static Long indexValue(@Nullable GoExpression expression) {
    // Null for an absent expression or one with no Value; otherwise whatever getInteger gives,
    // which may also be null.
    Value value = expression != null ? expression.getValue() : null;
    return value != null ? value.getInteger() : null;
  }

  private static boolean isFromSelectCaseWithDefault(@Nullable PsiElement statement) {
    // Only a statement whose direct parent is a comm case counts. Its select statement is then
    // scanned for any clause that has a default.
    GoCommCase commCase = statement != null ? tryCast(statement.getParent(), GoCommCase.class) : null;
    if (commCase == null) return false;

    GoSelectStatement selectStatement = PsiTreeUtil.getParentOfType(commCase, GoSelectStatement.class);
    if (selectStatement == null) return false;

    return ContainerUtil.or(selectStatement.getCommClauseList(), (GoCommClause c) -> c.getDefault() != null);
  }

  /**
   * Data-flow facts at one instruction: the nilness of each variable and, for each variable, the
   * set of error variables assigned along with it.
   */
  private static final class DataFlowAtContext {
    final Map<GoNamedElement, GoNilness> nilnessMap;
    final Map<GoNamedElement, Set<GoNamedElement>> varsAndErrors;

    private DataFlowAtContext(@NotNull Map<GoNamedElement, GoNilness> map,
                              @NotNull Map<GoNamedElement, Set<GoNamedElement>> errors) {
      nilnessMap = map;
      varsAndErrors = errors;
    }
  }
}
