/*
 * Runs the nilness and vars-and-errors functions over a control flow in iterator order and stores
 * their results in one GoDataFlow. It returns the shared empty flow in three cases: the flow has
 * over 1500 instructions, it has unreachable instructions or a goto back edge, or the iteration or
 * time budget runs out. When recalculating a loop's start instruction changes its result at the
 * loop end, the loop body is walked once more. Each regular step checks for cancellation through
 * the progress manager.
 */
package com.selradex.dataflow;

import com.selradex.controlflow.GoControlFlowIterator;
import com.selradex.controlflow.GoControlFlowUtil;
import com.selradex.controlflow.instructions.GoForLoopEndInstruction;
import com.selradex.controlflow.instructions.GoForLoopStartInstruction;
import com.selradex.controlflow.instructions.GoGotoStatementInstruction;
import com.selradex.psi.GoNamedElement;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Builds {@link GoDataFlow} by memoising dataflow for all instructions,
 * see {@link GoDataFlowFunction#recalculate(Instruction)}.
 */
public final class GoDataFlowBuilder {
  private static final Logger LOG = Logger.getInstance(GoDataFlowBuilder.class);
  /**
   * Time limit for dataflow analysis (in nano seconds)
   */
  private static final long TIME_LIMIT = TimeUnit.SECONDS.toNanos(1);
  /**
   * Controlflow instructions limit. Enclosing functions with bigger control flows will not be analysed.
   */
  private static final int CONTROL_FLOW_SIZE_LIMIT = 1500;

  /**
   * Builds memoised {@link GoDataFlow} model.
   */
  @NotNull
  public static GoDataFlow build(@NotNull ControlFlow controlFlow, @NotNull PsiElement enclosingFunction) {
    if (controlFlow.getInstructions().length > CONTROL_FLOW_SIZE_LIMIT) {
      LOG.debug("Give up on too large control flow\n" + info(enclosingFunction));
      return GoDataFlow.EMPTY;
    }
    // Loops made by a goto back edge have no loop start and end instructions, and the re-walk
    // logic below handles only such start/end pairs, so these flows are not analysed.
    if (GoControlFlowUtil.hasUnreachableInstructions(controlFlow) || hasGotoLoops(controlFlow)) {
      return GoDataFlow.EMPTY;
    }
    GoDataFlow dataFlow = new GoDataFlow(controlFlow);

    GoNilnessFunction nilnessFunction = new GoNilnessFunction(dataFlow);
    GoVarsAndErrorsFunction varsAndErrorsFunction = new GoVarsAndErrorsFunction(dataFlow);

    // Holds the loop starts that were entered from outside the loop. Each one allows a single
    // re-walk and is removed when its loop end is reached.
    Set<GoForLoopStartInstruction> canRecalculate = new HashSet<GoForLoopStartInstruction>();
    Instruction prev = null;
    int iterationLimit = getIterationLimit(controlFlow);
    int iterationCount = 0;
    long startTime = System.nanoTime();

    GoControlFlowIterator iterator = new GoControlFlowIterator(controlFlow);
    while (iterator.hasNext()) {
      Instruction instruction = iterator.next();
      // A loop start that directly follows a loop end is a re-entry caused by a re-walk, so it is
      // not registered again. This keeps each entry into a loop to one extra pass.
      if (instruction instanceof GoForLoopStartInstruction && !(prev instanceof GoForLoopEndInstruction)) {
        // start of the loop
        canRecalculate.add((GoForLoopStartInstruction)instruction);
      }
      else if (instruction instanceof GoForLoopEndInstruction) {
        // end of the loop
        GoForLoopStartInstruction startInstruction = ((GoForLoopEndInstruction)instruction).getLoopStartInstruction();
        // reiterate the loop once if its start instruction has changed
        if (canRecalculate.remove(startInstruction) && recalculate(startInstruction, nilnessFunction, varsAndErrorsFunction)) {
          // continue from the loop start
          iterator.setNext(startInstruction);
          // consume the loop start instruction, it has just been recalculated
          iterator.next();
          // The re-walk path skips the limit and cancellation checks for this step, but it still
          // counts toward the iteration budget.
          prev = instruction;
          iterationCount++;
          continue;
        }
      }
      // straight forward calculation
      recalculate(instruction, nilnessFunction, varsAndErrorsFunction);
      prev = instruction;
      iterationCount++;
      // If either limit is exceeded, all partial results are discarded and the empty flow is
      // returned.
      if (iterationOrTimeLimitExceeded(iterationCount, iterationLimit, startTime, enclosingFunction)) {
        return GoDataFlow.EMPTY;
      }
      ProgressManager.checkCanceled();
    }

    return dataFlow;
  }

  @NotNull
  public static Map<GoNamedElement, GoNilness> getNilnessBefore(@NotNull Instruction instruction, @NotNull GoDataFlow dataFlow) {
    // Returns the nilness of each named element as merged by GoNilnessFunction from the flows of
    // the instruction's predecessors. The meaning of the true flag is defined there.
    return GoNilnessFunction.mergeDataFlowOfPreviousInstructions(instruction, dataFlow, true);
  }

  private static boolean recalculate(@NotNull Instruction instruction,
                                     @NotNull GoNilnessFunction nilnessFunction,
                                     @NotNull GoVarsAndErrorsFunction varsAndErrorsFunction) {
    // Nilness runs first because it can mark the instruction unreachable in the shared dataflow.
    // In that case the vars-and-errors function is not applied to it.
    boolean recalculated = nilnessFunction.recalculate(instruction);
    if (nilnessFunction.getDataFlow().isUnreachable(instruction)) {
      // do not process unreachable branches
      return recalculated;
    }
    // The non-short-circuit | always runs the second function, and the result is true when either
    // function reports a change.
    return recalculated | varsAndErrorsFunction.recalculate(instruction);
  }

  /**
   * The budget is twice the sum of instructions and predecessor links. For example, 10
   * instructions with 12 predecessor links in total give (10 + 12) * 2 = 44 steps.
   */
  private static int getIterationLimit(@NotNull ControlFlow controlFlow) {
    int allPred = controlFlow.getInstructions().length;
    for (Instruction instruction : controlFlow.getInstructions()) {
      allPred += instruction.allPred().size();
    }
    return allPred * 2;
  }

  private static boolean iterationOrTimeLimitExceeded(int iterationCount,
                                                      int iterationLimit,
                                                      long startTime,
                                                      @NotNull PsiElement enclosingFunction) {
    if (iterationCount > iterationLimit) {
      LOG.debug("Iteration limit exceeded\n" + info(enclosingFunction));
      return true;
    }
    // The one-second time limit applies only outside a headless environment, so headless runs stop
    // on the iteration count alone.
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      if (System.nanoTime() - startTime > TIME_LIMIT) {
        LOG.debug("Time limit exceeded\n" + info(enclosingFunction));
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static String info(@NotNull PsiElement enclosingFunction) {
    StringBuilder info = new StringBuilder();
    PsiFile file = enclosingFunction.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile != null) {
      info.append("file: ").append(virtualFile.getPath()).append('\n');
    }
    String functionText = enclosingFunction.getText();
    // Only the first 80 characters of the function text are logged; shorter text is used whole.
    String prefix = functionText.length() >= 80 ? functionText.substring(0, 80) : functionText;
    info.append("function: ").append(prefix);
    return info.toString();
  }

  private static boolean hasGotoLoops(@NotNull ControlFlow controlFlow) {
    for (Instruction instruction : controlFlow.getInstructions()) {
      if (instruction instanceof GoGotoStatementInstruction) {
        // Only the goto's first successor is checked, and a back edge to it, as judged by
        // GoControlFlowUtil, counts as a loop.
        Instruction next = ContainerUtil.getFirstItem(instruction.allSucc());
        if (next != null && GoControlFlowUtil.isBackEdge(instruction, next)) {
          return true;
        }
      }
    }
    return false;
  }
}
