/*
 * Tracks, for each control-flow instruction, a map from variable definitions to a GoNilness value,
 * and marks instructions that cannot be reached. recalculate first brings the instruction's
 * unreachable flag in line with its predecessors. It then merges the predecessors' maps into the
 * instruction's own stored map and runs an InstructionProcessor, which edits that same map object
 * according to the instruction kind: declarations, assignments, receives, conditions, switch
 * cases, type switches, range loops and calls. The processor may also decide that a branch
 * contradicts the known nilness and flag the instruction unreachable. The boolean result reports
 * whether any stored state changed.
 */
package com.selradex.dataflow;

import com.selradex.controlflow.GoControlFlowUtil;
import com.selradex.controlflow.instructions.GoAssignmentStatementInstruction;
import com.selradex.controlflow.instructions.GoBranchInstruction;
import com.selradex.controlflow.instructions.GoBranchInstructionBase;
import com.selradex.controlflow.instructions.GoCaseBranchInstruction;
import com.selradex.controlflow.instructions.GoExpressionInstruction;
import com.selradex.controlflow.instructions.GoForLoopBranchInstruction;
import com.selradex.controlflow.instructions.GoParameterDeclarationInstruction;
import com.selradex.controlflow.instructions.GoRecvStatementInstruction;
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction;
import com.selradex.controlflow.instructions.GoTypeInSwitchCaseInstruction;
import com.selradex.controlflow.instructions.GoVarDeclarationInstruction;
import com.selradex.dataflow.GoDataFlowUtil.ConditionType;
import com.selradex.dataflow.GoDataFlowUtil.ParsedCondition;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data-flow function for nilness; all of its per-instruction state lives in the shared GoDataFlow,
 * not in this object.
 */
public class GoNilnessFunction implements GoDataFlowFunction {
  /**
   * Holds both the reachability flags and the per-instruction nilness maps that recalculate reads
   * from predecessors and writes for the current instruction.
   */
  @NotNull private final GoDataFlow myDataFlow;

  public GoNilnessFunction(@NotNull GoDataFlow dataFlow) {
    myDataFlow = dataFlow;
  }

  @NotNull
  @Override
  public GoDataFlow getDataFlow() {
    return myDataFlow;
  }

  /**
   * Returns true when the reachability flag, the stored map or anything the processor touched has
   * changed for this instruction.
   */
  @Override
  public boolean recalculate(@NotNull Instruction instruction) {
    boolean recalculated = false;

    // An instruction with no predecessors counts as reachable from them, because
    // allPreviousInstructionsUnreachable is false for an empty list.
    boolean instructionAccessibleFromPrevious = !allPreviousInstructionsUnreachable(instruction);
    boolean instructionAccessibleFromStart = !myDataFlow.isUnreachable(instruction);
    if (instructionAccessibleFromPrevious != instructionAccessibleFromStart) {
      myDataFlow.setUnreachable(instruction, !instructionAccessibleFromPrevious);
      recalculated = true;
      // Once an instruction becomes unreachable its map is left as it was, possibly still null,
      // and no processing is done.
      if (!instructionAccessibleFromPrevious) {
        // stop here when all the previous instructions are unreachable
        return true;
      }
    }

    // A null map means this instruction has not been visited yet.
    Map<GoNamedElement, GoNilness> nilnessMap = myDataFlow.getNilnessDataFlow().getNilnessMap(instruction);
    if (nilnessMap == null) {
      nilnessMap = new HashMap<>();
      //mark instruction as visited
      myDataFlow.getNilnessDataFlow().setNilnessMap(instruction, nilnessMap);
      recalculated = true;
    }

    // Back edges are included here, so values flowing around a loop reach the loop header.
    Map<GoNamedElement, GoNilness> merged = mergeDataFlowOfPreviousInstructions(instruction, myDataFlow, false);
    if (!merged.equals(nilnessMap)) {
      // Clear and copy instead of storing merged, so the map object already registered for this
      // instruction stays the one in use.
      nilnessMap.clear();
      nilnessMap.putAll(merged);
      recalculated = true;
    }
    // The processor works directly on the stored map; each call builds a new processor whose
    // unreachable flag starts at false.
    InstructionProcessor processor = new InstructionProcessor(nilnessMap);
    recalculated |= processor.process(instruction);

    // Because the flag starts false, an instruction earlier marked unreachable by a condition
    // becomes reachable again once processing no longer finds a contradiction.
    if (processor.instructionIsUnreachable != myDataFlow.isUnreachable(instruction)) {
      myDataFlow.setUnreachable(instruction, processor.instructionIsUnreachable);
      return true;
    }
    return recalculated;
  }

  private boolean allPreviousInstructionsUnreachable(@NotNull Instruction instruction) {
    // True only when there is at least one predecessor and every one of them is unreachable.
    return !instruction.allPred().isEmpty() && ContainerUtil.all(instruction.allPred(), myDataFlow::isUnreachable);
  }

  /**
   * Merges the maps of visited, reachable predecessors: only variables tracked by every such
   * predecessor survive, and their values are combined with GoNilness.max. Example: predecessor A
   * has {x: NIL, y: NOT_NIL} and B has {x: NOT_NIL}; the result holds only x, with max(NIL,
   * NOT_NIL), and y is dropped because B does not track it. With no usable predecessor the result
   * is empty.
   */
  @NotNull
  static Map<GoNamedElement, GoNilness> mergeDataFlowOfPreviousInstructions(@NotNull Instruction instruction,
                                                                            @NotNull GoDataFlow dataFlow,
                                                                            boolean ignoreBackEdges) {
    List<Map<GoNamedElement, GoNilness>> prevNilnessMaps = new SmartList<>();
    for (Instruction prev : instruction.allPred()) {
      // When requested, loop back edges are skipped so only values coming from before the loop are
      // merged.
      if (ignoreBackEdges && GoControlFlowUtil.isBackEdge(prev, instruction)) {
        continue;
      }

      // if map is not null then merge with it
      Map<GoNamedElement, GoNilness> prevMap = dataFlow.getNilnessDataFlow().getNilnessMap(prev);
      // Predecessors not yet visited have no map and are skipped, as are unreachable ones, so they
      // cannot weaken the merge.
      if (prevMap != null && !dataFlow.isUnreachable(prev)) {
        prevNilnessMaps.add(prevMap);
      }
    }
    Map<GoNamedElement, GoNilness> merged = new HashMap<>();
    boolean first = true;
    for (Map<GoNamedElement, GoNilness> prev : prevNilnessMaps) {
      if (first) {
        merged.putAll(prev);
        first = false;
      }
      else {
        // intersect current and previous states
        merged.keySet().retainAll(prev.keySet());
        prev.forEach((prevVar, prevNilness) -> {
          if (merged.containsKey(prevVar)) {
            merged.merge(prevVar, prevNilness, GoNilness::max);
          }
        });
      }
    }
    return merged;
  }

  /**
   * Classifies an expression's nilness from its form alone, without any variable state: a literal
   * nil is NIL, and composite literals, truly builtin calls and address-of composite literals are
   * NOT_NIL. Calls returning error are NOT_NIL for error constructors, UNKNOWN for the listed
   * error-wrapping calls, and MAYBE_NIL otherwise. Anything else, including null, is UNKNOWN.
   */
  @NotNull
  public static GoNilness getExpressionNilness(@Nullable GoExpression expression) {
    if (expression == null) return GoNilness.UNKNOWN;

    GoExpression unwrappedExpression = expression.unwrapParentheses();
    // Only the nil check looks through parentheses; the checks below test the expression exactly
    // as given.
    if (GoExpressionUtil.isNil(unwrappedExpression)) return GoNilness.NIL;
    if (expression instanceof GoCompositeLit) return GoNilness.NOT_NIL;
    if (expression instanceof GoBuiltinCallExpr && ((GoBuiltinCallExpr)expression).isTrulyBuiltin()) return GoNilness.NOT_NIL;
    // Matches an address-of expression applied to a composite literal, such as &T{}.
    if (expression instanceof GoUnaryExpr &&
        ((GoUnaryExpr)expression).getBitAnd() != null &&
        ((GoUnaryExpr)expression).getExpression() instanceof GoCompositeLit) {
      return GoNilness.NOT_NIL;
    }
    if (expression instanceof GoCallExpr && GoTypeUtil.isError(expression.getGoType(null), expression)) {
      GoCallExpr callExpr = (GoCallExpr)expression;
      if (GoStdlibUtil.isErrorConstructor(callExpr)) {
        return GoNilness.NOT_NIL;
      }
      else if (GoStdlibUtil.isPkgErrorsCall(callExpr, "WithMessage", "WithMessagef", "WithStack", "Wrap", "Wrapf", "Cause")) {
        return GoNilness.UNKNOWN;
      }
      return GoNilness.MAYBE_NIL;
    }
    return GoNilness.UNKNOWN;
  }

  /**
   * Applies one instruction's effect to a nilness map it does not own; the map passed in is the
   * one stored in the data flow for that instruction.
   */
  private static final class InstructionProcessor {
    private final Map<GoNamedElement, GoNilness> nilnessMap;
    /**
     * Set by branch handlers when the branch condition contradicts the nilness already known; read
     * by recalculate after process returns.
     */
    boolean instructionIsUnreachable;

    private InstructionProcessor(@NotNull Map<GoNamedElement, GoNilness> map) {
      nilnessMap = map;
    }

    /**
     * @return {@code true} if nilness data flow for anything except {@link InstructionProcessor#instructionIsUnreachable} has been changed.
     */
    private boolean process(@NotNull Instruction instruction) {
      boolean recalculated = false;
      if (instruction instanceof GoExpressionInstruction) {
        return processExpression(((GoExpressionInstruction)instruction).getPsi());
      }
      if (instruction instanceof GoParameterDeclarationInstruction) {
        return processParameterDeclaration(((GoParameterDeclarationInstruction)instruction).getPsi());
      }
      if (instruction instanceof GoVarDeclarationInstruction) {
        GoVarDeclaration varDeclaration = ((GoVarDeclarationInstruction)instruction).getPsi();
        // A var declaration may hold several specs, so results are OR-ed instead of returned from
        // the first one.
        for (GoVarSpec varSpec : varDeclaration.getVarSpecList()) {
          recalculated |= processVarDefinitions(varSpec.getDefinitionList(), varSpec.getExpressionList());
        }
      }
      else if (instruction instanceof GoShortVarDeclarationInstruction) {
        GoShortVarDeclaration declaration = ((GoShortVarDeclarationInstruction)instruction).getPsi();
        return processShortVarDeclaration(declaration.getDefinitionList(), declaration.getExpressionList());
      }
      else if (instruction instanceof GoAssignmentStatementInstruction) {
        GoAssignmentStatement assignment = ((GoAssignmentStatementInstruction)instruction).getPsi();
        return processAssignments(assignment.getLeftHandExprList().getExpressionList(),
                                  assignment.getExpressionList());
      }
      else if (instruction instanceof GoRecvStatementInstruction) {
        GoRecvStatement statement = ((GoRecvStatementInstruction)instruction).getPsi();
        // A receive is treated as an assignment only when getAssign is non-null; otherwise the map
        // is left alone.
        if (statement.getAssign() != null) {
          return processAssignments(statement.getLeftExpressionsList(), statement.getRightExpressionsList());
        }
      }
      else if (instruction instanceof GoBranchInstruction) {
        GoBranchInstruction branchInstruction = (GoBranchInstruction)instruction;
        GoExpression condition = branchInstruction.getCondition();
        if (condition != null) {
          return processBranchInstruction(branchInstruction, Collections.singletonList(condition));
        }
      }
      else if (instruction instanceof GoForLoopBranchInstruction) {
        GoForLoopBranchInstruction branchInstruction = (GoForLoopBranchInstruction)instruction;
        GoExpression condition = branchInstruction.getConditionExpression();
        if (condition != null) {
          return processBranchInstruction(branchInstruction, Collections.singletonList(condition));
        }
        // The range clause is looked at only when the loop has no condition expression.
        GoRangeClause rangeClause = branchInstruction.getRangeClause();
        if (rangeClause != null) {
          return processRangeBranchInstruction(branchInstruction, rangeClause);
        }
      }
      else if (instruction instanceof GoCaseBranchInstruction) {
        return processCaseBranchInstruction(((GoCaseBranchInstruction)instruction));
      }
      else if (instruction instanceof GoTypeInSwitchCaseInstruction) {
        return processTypeInSwitchCaseInstruction(((GoTypeInSwitchCaseInstruction)instruction));
      }
      return recalculated;
    }

    /**
     * Two effects: a tracked error variable passed as a call argument becomes UNKNOWN, and every
     * variable returned by findUnpredictableVars is dropped from tracking. Only the removals count
     * toward the return value; the UNKNOWN updates do not.
     */
    private boolean processExpression(@NotNull GoExpression expression) {
      if (expression instanceof GoCallExpr) {
        for (GoExpression argument : ((GoCallExpr)expression).getArgumentList().getExpressionList()) {
          GoNamedElement var = GoDataFlowUtil.findVarDefinition(argument);
          if (var != null && nilnessMap.containsKey(var) && GoStdlibUtil.implementsError(var.getGoType(null), var)) {
            // if an error is passed as an argument into an arbitrary function, its nilness cannot be determined
            nilnessMap.put(var, GoNilness.UNKNOWN);
          }
        }
      }

      boolean nilnessUpdated = false;
      for (GoNamedElement var : GoDataFlowUtil.findUnpredictableVars(expression)) {
        // if this variable is changed, its nilness becomes unpredictable
        nilnessUpdated |= nilnessMap.remove(var) != null;
      }
      return nilnessUpdated;
    }

    /**
     * Only parameters whose type may be compared to nil are tracked. Those inside a GoResult, that
     * is named results, start as NIL; ordinary parameters start as UNKNOWN.
     */
    private boolean processParameterDeclaration(@NotNull GoParameterDeclaration declaration) {
      List<GoParamDefinition> nillableParameters = filterNillableDefinitions(declaration.getParamDefinitionList());
      if (nillableParameters.isEmpty()) {
        return false;
      }
      GoNilness value = PsiTreeUtil.getParentOfType(declaration, GoResult.class) != null
                        ? GoNilness.NIL
                        : GoNilness.UNKNOWN;
      nillableParameters.forEach(def -> nilnessMap.put(def, value));
      return true;
    }

    /**
     * Three cases. With no initializers every nillable variable gets its zero value, NIL. When
     * counts differ, as in var a, err = f(), the variable findLastErrorInMultiValueAssignment
     * picks becomes MAYBE_NIL and the rest UNKNOWN. With equal counts each variable takes the
     * nilness of its own right-hand expression.
     */
    private boolean processVarDefinitions(@NotNull List<GoVarDefinition> definitions,
                                          @NotNull List<GoExpression> expressions) {
      List<GoVarDefinition> nillableVars = filterNillableDefinitions(definitions);
      if (nillableVars.isEmpty()) {
        return false;
      }
      if (expressions.isEmpty()) {
        nillableVars.forEach(def -> nilnessMap.put(def, GoNilness.NIL));
      }
      else if (expressions.size() != definitions.size()) {
        GoVarDefinition errorVariable = GoDataFlowUtil.findLastErrorInMultiValueAssignment(definitions, expressions);
        nillableVars.forEach(def -> nilnessMap.put(def, def == errorVariable ? GoNilness.MAYBE_NIL : GoNilness.UNKNOWN));
      }
      else {
        for (GoVarDefinition def : nillableVars) {
          GoExpression rightExpression = GoPsiUtil.getCorrespondingRightExpr(def, definitions, expressions);
          // Interface-typed targets ask for typed-nil handling, so a nil concrete value stored in
          // them is not seen as nil.
          nilnessMap.put(def, getExpressionOrVariableNilness(rightExpression, def.getGoUnderlyingType(null) instanceof GoInterfaceType));
        }
      }
      return true;
    }

    /**
     * Keys the map by the primary definition of each left-hand name instead of the definition
     * itself, and keeps only those whose type allows a nil comparison. It returns false when none
     * qualify.
     */
    private boolean processShortVarDeclaration(@NotNull List<GoVarDefinition> definitions,
                                               @NotNull List<GoExpression> expressions) {
      List<GoNamedElement> primaryNillableVars = new SmartList<>();
      List<GoVarDefinition> originalDefinitions = new SmartList<>();
      for (GoVarDefinition definition : definitions) {
        GoNamedElement primaryDefinition = GoInspectionUtil.getPrimaryDefinition(definition);
        GoType type = primaryDefinition != null ? primaryDefinition.getGoType(null) : null;
        if (type != null && GoTypeUtil.isAllowedComparingToNil(type, primaryDefinition)) {
          primaryNillableVars.add(primaryDefinition);
          originalDefinitions.add(definition);
        }
      }
      if (primaryNillableVars.isEmpty()) {
        return false;
      }
      // The original definitions are passed in step with the primary ones so positions on the
      // right side can still be matched.
      processAssignments(definitions, expressions, primaryNillableVars, originalDefinitions);
      return true;
    }
    
    /**
     * Only left-hand expressions that resolve to a nillable variable already in the map are
     * updated, so a plain assignment never starts tracking a new variable.
     */
    private boolean processAssignments(@NotNull List<GoExpression> leftExpressions,
                                       @NotNull List<GoExpression> rightExpressions) {
      List<GoNamedElement> nillableVars = new SmartList<>();
      List<GoExpression> originalExpressions = new SmartList<>();
      for (GoExpression expression : leftExpressions) {
        GoNamedElement varDefinition = findNillableVarDefinition(expression);
        if (varDefinition != null && nilnessMap.containsKey(varDefinition)) {
          nillableVars.add(varDefinition);
          originalExpressions.add(expression);
        }
      }
      if (nillableVars.isEmpty()) {
        return false;
      }
      processAssignments(leftExpressions, rightExpressions, nillableVars, originalExpressions);
      return true;
    }

    /**
     * Updates each tracked left-hand variable from the right side. When counts differ, the element
     * chosen as the last error becomes MAYBE_NIL and the others UNKNOWN; the match is by identity
     * against the original element.
     */
    private <T extends GoTypeOwner> void processAssignments(@NotNull List<T> leftElements, 
                                                            @NotNull List<GoExpression> rightExpressions,
                                                            @NotNull List<GoNamedElement> leftNillableVars, 
                                                            @NotNull List<T> originalElementsForNillableVars) {
      if (rightExpressions.size() != leftElements.size()) {
        T error = GoDataFlowUtil.findLastErrorInMultiValueAssignment(leftElements, rightExpressions);
        for (Pair<GoNamedElement, T> pair : ContainerUtil.zip(leftNillableVars, originalElementsForNillableVars)) {
          nilnessMap.put(pair.first, pair.second == error ? GoNilness.MAYBE_NIL : GoNilness.UNKNOWN);
        }
      }
      else {
        // All values are computed before any is stored, so a swap reads the old state. Example: a,
        // b = b, a with a NIL and b NOT_NIL gives a NOT_NIL and b NIL; writing directly would make
        // both NOT_NIL.
        Map<GoNamedElement, GoNilness> updates = new HashMap<>();
        for (Pair<GoNamedElement, T> pair : ContainerUtil.zip(leftNillableVars, originalElementsForNillableVars)) {
          GoExpression right = GoPsiUtil.getCorrespondingRightExpr(pair.second, leftElements, rightExpressions);
          updates.put(pair.first, getExpressionOrVariableNilness(right, pair.first.getGoUnderlyingType(null) instanceof GoInterfaceType));
        }
        nilnessMap.putAll(updates);
      }
    }
    
    /**
     * Keeps definitions whose type resolves and may be compared to nil; definitions with an
     * unresolved type are dropped.
     */
    @NotNull
    private static <T extends GoTypeOwner> List<T> filterNillableDefinitions(@NotNull List<T> definitions) {
      return ContainerUtil.filter(definitions, definition -> {
        GoType type = definition.getGoType(null);
        return type != null && GoTypeUtil.isAllowedComparingToNil(type, definition);
      });
    }

    /**
     * Resolves an expression to its variable definition and returns it only if that variable's
     * type may be compared to nil; otherwise null.
     */
    @Nullable
    private static GoNamedElement findNillableVarDefinition(@Nullable GoExpression expression) {
      GoNamedElement varDefinition = GoDataFlowUtil.findVarDefinition(expression);
      GoType type = varDefinition != null ? varDefinition.getGoType(null) : null;
      return type != null && GoTypeUtil.isAllowedComparingToNil(type, expression) ? varDefinition : null;
    }

    /**
     * First tries the syntactic classification, then falls back to the tracked state of a variable
     * on the right. Untracked variables give UNKNOWN. With typedNilIsNotNil, a NIL variable of
     * non-interface type gives NOT_NIL, because a nil pointer stored in an interface is a non-nil
     * interface value. Example: p is a nil *T and var e error = p makes e NOT_NIL.
     */
    @NotNull
    private GoNilness getExpressionOrVariableNilness(@Nullable GoExpression expression, boolean typedNilIsNotNil) {
      if (expression == null) return GoNilness.UNKNOWN;
      GoNilness nilness = GoNilnessFunction.getExpressionNilness(expression);
      if (nilness != GoNilness.UNKNOWN) return nilness;
      GoNamedElement varDefinition = findNillableVarDefinition(expression);
      if (varDefinition != null) {
        GoNilness varNilness = nilnessMap.getOrDefault(varDefinition, GoNilness.UNKNOWN);
        if (varNilness == GoNilness.NIL && typedNilIsNotNil) {
          return !(expression.getGoUnderlyingType(null) instanceof GoInterfaceType) ? GoNilness.NOT_NIL : varNilness;
        }
        return varNilness;
      }
      return GoNilness.UNKNOWN;
    }

    /**
     * Parses the conditions into sets of variables compared with nil or tested for length, keeps
     * only tracked variables, and returns false when none remain.
     */
    private boolean processBranchInstruction(@NotNull GoBranchInstructionBase instruction,
                                             @NotNull List<GoExpression> conditions) {
      ParsedCondition parsedCondition = GoDataFlowUtil.parseAsSingleCondition(conditions);
      // consider only those variables which are tracked in nilnessMap
      Set<GoNamedElement> definedVars = nilnessMap.keySet();
      // These retainAll calls edit the freshly parsed sets, not the nilness map, since keySet is
      // only the filter argument.
      parsedCondition.varsEqNil.retainAll(definedVars);
      parsedCondition.varsNotEqNil.retainAll(definedVars);
      parsedCondition.varsWithZeroLen.retainAll(definedVars);
      parsedCondition.varsWithNonZeroLen.retainAll(definedVars);

      if (parsedCondition.varsEqNil.isEmpty() && parsedCondition.varsNotEqNil.isEmpty() &&
          parsedCondition.varsWithZeroLen.isEmpty() && parsedCondition.varsWithNonZeroLen.isEmpty()) {
        return false;
      }
      return updateNilnessWithConditions(instruction, parsedCondition);
    }

    /**
     * An atomic condition shares its true branch with an AND chain, where every part holds, and
     * its false branch with an OR chain, where every part fails.
     */
    private boolean updateNilnessWithConditions(@NotNull GoBranchInstructionBase instruction,
                                                @NotNull ParsedCondition condition) {
      if (condition.conditionType == ConditionType.ATOMIC) {
        return instruction.isTrue()
               ? processTrueBranchForAtomicConditionOrChainOfAnd(condition)
               : processFalseBranchForAtomicConditionOrChainOfOr(condition);
      }
      if (condition.conditionType == ConditionType.AND_CHAIN) {
        return instruction.isTrue()
               ? processTrueBranchForAtomicConditionOrChainOfAnd(condition)
               : processFalseBranchForChainOfAnd(condition);
      }
      if (condition.conditionType == ConditionType.OR_CHAIN) {
        return instruction.isTrue()
               ? processTrueBranchForChainOfOr(condition)
               : processFalseBranchForAtomicConditionOrChainOfOr(condition);
      }
      if (condition.conditionType == ConditionType.MIXED_CHAIN) {
        // nothing can be derived from a mixed chain, so every mentioned variable becomes unknown
        condition.varsEqNil.forEach(var -> nilnessMap.put(var, GoNilness.UNKNOWN));
        condition.varsNotEqNil.forEach(var -> nilnessMap.put(var, GoNilness.UNKNOWN));
        condition.varsWithZeroLen.forEach(var -> nilnessMap.put(var, GoNilness.UNKNOWN));
        condition.varsWithNonZeroLen.forEach(var -> nilnessMap.put(var, GoNilness.UNKNOWN));
        return true; 
      }
      // Reached only if ConditionType gains a value not handled above.
      throw new IllegalArgumentException("Unexpected condition type");
    }

    /**
     * In this branch every part holds. A part already known false makes the branch unreachable; if
     * all parts are already known true, nothing changes. Otherwise == nil gives NIL, and both !=
     * nil and a non-zero length give NOT_NIL. A zero length gives nothing, since it fits a nil and
     * an empty value alike.
     */
    private boolean processTrueBranchForAtomicConditionOrChainOfAnd(@NotNull ParsedCondition condition) {
      if (anyConditionIsAlwaysFalse(condition)) {
        instructionIsUnreachable = true;
        return true;
      }
      if (allConditionsAreAlwaysTrue(condition)) {
        // the variables already have the nilness implied by the condition
        return false;
      }
      condition.varsEqNil.forEach(var -> nilnessMap.put(var, GoNilness.NIL));
      condition.varsNotEqNil.forEach(var -> nilnessMap.put(var, GoNilness.NOT_NIL));
      condition.varsWithNonZeroLen.forEach(var -> nilnessMap.put(var, GoNilness.NOT_NIL));
      return true;
    }

    /**
     * In this branch every part fails, so == nil gives NOT_NIL, != nil gives NIL, and a failed
     * zero-length test gives NOT_NIL because the length must be positive. A failed non-zero-length
     * test gives nothing. A part already known true makes the branch unreachable.
     */
    private boolean processFalseBranchForAtomicConditionOrChainOfOr(@NotNull ParsedCondition condition) {
      if (anyConditionIsAlwaysTrue(condition)) {
        instructionIsUnreachable = true;
        return true;
      }
      if (allConditionsAreAlwaysFalse(condition)) {
        // the variables already have the nilness implied by the negated condition
        return false;
      }
      condition.varsEqNil.forEach(var -> nilnessMap.put(var, GoNilness.NOT_NIL));
      condition.varsNotEqNil.forEach(var -> nilnessMap.put(var, GoNilness.NIL));
      condition.varsWithZeroLen.forEach(var -> nilnessMap.put(var, GoNilness.NOT_NIL));
      return true;
    }

    /**
     * Only some part is false here. The branch is unreachable only when every part is known true
     * and the chain has no parts of unknown meaning. If some part is already known false, nothing
     * is learned. Otherwise only != nil variables still UNKNOWN are raised to MAYBE_NIL.
     */
    private boolean processFalseBranchForChainOfAnd(@NotNull ParsedCondition condition) {
      if (!condition.hasSubConditionsWithUnknownMeaning && allConditionsAreAlwaysTrue(condition)) {
        instructionIsUnreachable = true;
        return true;
      }
      if (anyConditionIsAlwaysFalse(condition)) {
        return false;
      }
      boolean recalculated = false;
      for (GoNamedElement var : condition.varsNotEqNil) {
        if (nilnessMap.get(var) == GoNilness.UNKNOWN) {
          // in the false branch we only know that !p1 || !p2 || ..., so a variable of unknown nilness may be nil
          nilnessMap.put(var, GoNilness.MAYBE_NIL);
          recalculated = true;
        }
      }
      return recalculated;
    }

    /**
     * The mirror of the AND-chain false branch: at least one part holds, so == nil variables still
     * UNKNOWN become MAYBE_NIL. The branch is unreachable only if every part is known false and no
     * part has unknown meaning.
     */
    private boolean processTrueBranchForChainOfOr(@NotNull ParsedCondition condition) {
      if (!condition.hasSubConditionsWithUnknownMeaning && allConditionsAreAlwaysFalse(condition)) {
        instructionIsUnreachable = true;
        return true;
      }
      if (anyConditionIsAlwaysTrue(condition)) {
        return false;
      }
      boolean recalculated = false;
      for (GoNamedElement var : condition.varsEqNil) {
        if (nilnessMap.get(var) == GoNilness.UNKNOWN) {
          // in the true branch we only know that p1 || p2 || ..., so a variable of unknown nilness may be nil
          nilnessMap.put(var, GoNilness.MAYBE_NIL);
          recalculated = true;
        }
      }
      return recalculated;
    }

    /**
     * A zero-length test counts as true for a NIL variable, since a nil value has length zero. Any
     * non-zero-length test makes this false, because NOT_NIL does not prove a length above zero.
     */
    private boolean allConditionsAreAlwaysTrue(@NotNull ParsedCondition condition) {
      return ContainerUtil.all(condition.varsEqNil, var -> nilnessMap.get(var) == GoNilness.NIL) &&
             ContainerUtil.all(condition.varsNotEqNil, var -> nilnessMap.get(var) == GoNilness.NOT_NIL) &&
             ContainerUtil.all(condition.varsWithZeroLen, var -> nilnessMap.get(var) == GoNilness.NIL) &&
             condition.varsWithNonZeroLen.isEmpty();
    }

    /**
     * A non-zero-length test is known false for a NIL variable; zero-length tests are left out
     * because a NOT_NIL value may still be empty.
     */
    private boolean anyConditionIsAlwaysFalse(@NotNull ParsedCondition condition) {
      return ContainerUtil.or(condition.varsEqNil, var -> nilnessMap.get(var) == GoNilness.NOT_NIL) ||
             ContainerUtil.or(condition.varsNotEqNil, var -> nilnessMap.get(var) == GoNilness.NIL) ||
             ContainerUtil.or(condition.varsWithNonZeroLen, var -> nilnessMap.get(var) == GoNilness.NIL);
    }

    /**
     * Any zero-length test makes this false, since NOT_NIL does not rule out an empty value.
     */
    private boolean allConditionsAreAlwaysFalse(@NotNull ParsedCondition condition) {                               
      return ContainerUtil.all(condition.varsEqNil, var -> nilnessMap.get(var) == GoNilness.NOT_NIL) &&
             ContainerUtil.all(condition.varsNotEqNil, var -> nilnessMap.get(var) == GoNilness.NIL) &&
             condition.varsWithZeroLen.isEmpty() &&
             ContainerUtil.all(condition.varsWithNonZeroLen, var -> nilnessMap.get(var) == GoNilness.NIL);
    }

    /**
     * A zero-length test is known true for a NIL variable.
     */
    private boolean anyConditionIsAlwaysTrue(@NotNull ParsedCondition condition) {
      return ContainerUtil.or(condition.varsEqNil, var -> nilnessMap.get(var) == GoNilness.NIL) ||
             ContainerUtil.or(condition.varsNotEqNil, var -> nilnessMap.get(var) == GoNilness.NOT_NIL) ||
             ContainerUtil.or(condition.varsWithZeroLen, var -> nilnessMap.get(var) == GoNilness.NIL);
    }

    /**
     * A case with no expressions changes nothing. With a switch tag, the cases are rewritten as
     * tag == c1 || tag == c2; without a tag, the case expressions are passed as the list of
     * conditions.
     */
    private boolean processCaseBranchInstruction(@NotNull GoCaseBranchInstruction instruction) {
      List<GoExpression> expressions = instruction.getCaseExpressions();
      if (expressions.isEmpty()) {
        return false;
      }
      GoExpression switchCondition = instruction.getCondition();
      return switchCondition != null
             ? processBranchInstruction(instruction, Collections.singletonList(asChainOfOr(switchCondition, expressions)))
             : processBranchInstruction(instruction, expressions);
    }

    /**
     * Builds the OR chain as text and reparses it, using the first case as context. Example: tag x
     * with cases nil and y gives x == nil || x == y.
     */
    @NotNull
    private static GoExpression asChainOfOr(@NotNull GoExpression switchCondition,
                                            @NotNull List<GoExpression> switchCases) {
      if (switchCases.isEmpty()) {
        throw new IllegalArgumentException("Cannot create conditions from empty switch cases");
      }
      String conditionEqualsText = switchCondition.getText() + " == ";
      String expressionText = StringUtil.join(switchCases, c -> conditionEqualsText + c.getText(), " || ");
      return GoElementFactory.createExpression(switchCondition.getProject(), expressionText, switchCases.get(0));
    }

    /**
     * For a type switch whose guard is a type assertion on a tracked variable, a case whose type
     * resolves to nil marks that variable NIL, and any other case marks it NOT_NIL. The return
     * value is false on every path.
     */
    private boolean processTypeInSwitchCaseInstruction(@NotNull GoTypeInSwitchCaseInstruction instruction) {
      GoTypeSwitchGuard guard = instruction.getTypeSwitchGuard();
      GoTypeAssertionExpr typeAssertion = ObjectUtils.tryCast(guard.getExpression(), GoTypeAssertionExpr.class);
      GoNamedElement var = typeAssertion != null ? GoDataFlowUtil.findVarDefinition(typeAssertion.getExpression()) : null;
      if (var != null && nilnessMap.containsKey(var)) {
        GoType type = instruction.getPsi();
        if (GoExpressionUtil.isNil(type.resolve(guard))) {
          nilnessMap.put(var, GoNilness.NIL);
        }
        else {
          nilnessMap.put(var, GoNilness.NOT_NIL);
        }
        return false;
      }
      return false;
    }

    /**
     * Only the branch that enters the loop body is handled. A tracked range operand becomes
     * NOT_NIL there, since ranging over a nil map or slice runs no iteration. Range variables
     * declared with := that are nillable start as UNKNOWN, while with = only already tracked
     * left-hand variables are reset to UNKNOWN.
     */
    private boolean processRangeBranchInstruction(@NotNull GoForLoopBranchInstruction instruction, @NotNull GoRangeClause rangeClause) {
      if (!instruction.isTrue()) {
        return false;
      }
      boolean recalculated = false;
      GoExpression expression = rangeClause.getRangeExpression();
      if (expression != null) {
        GoNamedElement varDefinition = GoDataFlowUtil.findVarDefinition(expression);
        if (varDefinition != null && nilnessMap.containsKey(varDefinition)) {
          nilnessMap.put(varDefinition, GoNilness.NOT_NIL);
          recalculated = true;
        }
      }
      if (rangeClause.getVarAssign() != null) {
        List<GoVarDefinition> nillableVars = filterNillableDefinitions(rangeClause.getVarDefinitionList());
        if (!nillableVars.isEmpty()) {
          nillableVars.forEach(def -> nilnessMap.put(def, GoNilness.UNKNOWN));
          recalculated = true;
        }
      }
      else if (rangeClause.getAssign() != null) {
        for (GoExpression leftExpression : rangeClause.getLeftExpressionsList()) {
          GoNamedElement varDefinition = findNillableVarDefinition(leftExpression);
          if (varDefinition != null && nilnessMap.containsKey(varDefinition)) {
            nilnessMap.put(varDefinition, GoNilness.UNKNOWN);
            recalculated = true;
          }
        }
      }
      return recalculated;
    }
  }
}
