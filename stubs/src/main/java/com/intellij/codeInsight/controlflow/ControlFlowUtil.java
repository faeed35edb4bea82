// Stand-in for the host: walks over a control flow graph along its edges.
package com.intellij.codeInsight.controlflow;

import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class ControlFlowUtil {
  private ControlFlowUtil() {
  }

  /** What a walk does after an instruction: go on to its successors, stop this path, or stop the walk. */
  public enum Operation {
    NEXT,
    CONTINUE,
    BREAK
  }

  /** Visits each instruction reachable from the start once (depth first); stops when the processor returns false. */
  public static boolean process(Instruction @NotNull [] flow, int start, @NotNull Processor<? super Instruction> processor) {
    boolean[] visited = new boolean[flow.length];
    Deque<Instruction> stack = new ArrayDeque<>();
    stack.push(flow[start]);
    while (!stack.isEmpty()) {
      Instruction instruction = stack.pop();
      int num = instruction.num();
      if (visited[num]) continue;
      visited[num] = true;
      if (!processor.process(instruction)) return false;
      for (Instruction succ : instruction.allSucc()) {
        if (!visited[succ.num()]) stack.push(succ);
      }
    }
    return true;
  }

  /**
   * Walks from the start instruction along successors (or predecessors if reverse), each instruction once:
   * NEXT goes on past the instruction, CONTINUE ends this path, BREAK ends the walk.
   */
  public static void iterate(int startInstruction, Instruction @NotNull [] instructions,
                             @NotNull Function<? super Instruction, Operation> closure, boolean reverse) {
    boolean[] visited = new boolean[instructions.length];
    Deque<Instruction> stack = new ArrayDeque<>();
    stack.push(instructions[startInstruction]);
    while (!stack.isEmpty()) {
      Instruction instruction = stack.pop();
      int num = instruction.num();
      if (visited[num]) continue;
      visited[num] = true;
      Operation operation = closure.apply(instruction);
      if (operation == Operation.BREAK) return;
      if (operation == Operation.CONTINUE) continue;
      for (Instruction next : reverse ? instruction.allPred() : instruction.allSucc()) {
        if (!visited[next.num()]) stack.push(next);
      }
    }
  }
}
