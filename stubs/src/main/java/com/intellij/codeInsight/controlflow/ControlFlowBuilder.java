// Stand-in for the host: builds a control flow graph while a visitor walks the code.
// Instructions are added in order; each added one gets an edge from the previous one unless the flow
// was cut (flowAbrupted). Pending edges wait for their target: the caller resolves them with
// processPending, and those still pending at the end of build go to the exit instruction. Transparent
// instructions only join edges while building: build drops them, linking their predecessors to their successors.
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.ControlFlowImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControlFlowBuilder {
  /** The instruction the next added one follows; null after the flow was cut. */
  public Instruction prevInstruction;
  /** The number the next instruction made for this builder gets. */
  public int instructionCount;

  private final List<Instruction> myInstructions = new ArrayList<>();
  private final List<PendingEdge> myPending = new ArrayList<>();

  /** Builds the flow of the element: an entry instruction, what the visitor adds for the element, an exit instruction. */
  public @NotNull ControlFlow build(@NotNull PsiElementVisitor visitor, @NotNull PsiElement element) {
    startNode(null);
    element.accept(visitor);
    Instruction exit = new InstructionImpl(this, null);
    addNode(exit);
    for (PendingEdge edge : myPending) {
      addEdge(edge.instruction, exit);
    }
    myPending.clear();
    for (Instruction transparent : myInstructions) {
      if (!(transparent instanceof TransparentInstruction)) continue;
      List<Instruction> preds = new ArrayList<>(transparent.allPred());
      List<Instruction> succs = new ArrayList<>(transparent.allSucc());
      preds.forEach(pred -> pred.allSucc().remove(transparent));
      succs.forEach(succ -> succ.allPred().remove(transparent));
      for (Instruction pred : preds) {
        for (Instruction succ : succs) {
          if (pred != transparent && succ != transparent) addEdge(pred, succ);
        }
      }
    }
    myInstructions.removeIf(instruction -> instruction instanceof TransparentInstruction);
    return getControlFlow();
  }

  /** Adds the first instruction of a flow, for the element. */
  public @NotNull Instruction startNode(@Nullable PsiElement element) {
    Instruction instruction = new InstructionImpl(this, element);
    addNode(instruction);
    return instruction;
  }

  public void addNode(@NotNull Instruction instruction) {
    myInstructions.add(instruction);
    if (prevInstruction != null) addEdge(prevInstruction, instruction);
    prevInstruction = instruction;
  }

  public void addEdge(@Nullable Instruction from, @Nullable Instruction to) {
    if (from == null || to == null) return;
    if (!from.allSucc().contains(to)) from.allSucc().add(to);
    if (!to.allPred().contains(from)) to.allPred().add(from);
  }

  /** Cuts the flow: the next added instruction gets no edge from the previous one. */
  public void flowAbrupted() {
    prevInstruction = null;
  }

  /** Keeps an edge from the instruction whose target is not known yet; scope is where it comes from (may be null). */
  public void addPendingEdge(@Nullable PsiElement pendingScope, @NotNull Instruction instruction) {
    myPending.add(new PendingEdge(pendingScope, instruction));
  }

  /** Hands every pending edge to the processor and forgets it; the processor may add it again. */
  public void processPending(@NotNull PendingProcessor processor) {
    List<PendingEdge> pending = new ArrayList<>(myPending);
    myPending.clear();
    for (PendingEdge edge : pending) {
      processor.process(edge.scope, edge.instruction);
    }
  }

  public @NotNull ControlFlow getControlFlow() {
    return new ControlFlowImpl(myInstructions.toArray(Instruction.EMPTY_ARRAY));
  }

  @FunctionalInterface
  public interface PendingProcessor {
    void process(@Nullable PsiElement pendingScope, @NotNull Instruction instruction);
  }

  private static final class PendingEdge {
    final PsiElement scope;
    final Instruction instruction;

    PendingEdge(@Nullable PsiElement scope, @NotNull Instruction instruction) {
      this.scope = scope;
      this.instruction = instruction;
    }
  }
}
