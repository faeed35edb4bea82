/*
 * Parses small Go sources in a light project and checks the instructions and edges that
 * GoControlFlowBuilder builds for the first function of each source. setUp registers the element
 * type factory service and the Go parser definition once, before the project exists, so that
 * flowOf can parse text. Each test turns a flow into readable labels through kinds. It then
 * asserts on the order of those labels, on successors, on the link from loop end to loop start,
 * and on reachability.
 */
package com.selradex.controlflow;

import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.controlflow.instructions.GoBranchInstruction;
import com.selradex.controlflow.instructions.GoForLoopBranchInstruction;
import com.selradex.controlflow.instructions.GoForLoopEndInstruction;
import com.selradex.controlflow.instructions.GoForLoopStartInstruction;
import com.selradex.controlflow.instructions.GoIncDecStatementInstruction;
import com.selradex.controlflow.instructions.GoParameterDeclarationInstruction;
import com.selradex.controlflow.instructions.GoPsiInstruction;
import com.selradex.controlflow.instructions.GoReturnStatementInstruction;
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.stubs.GoElementTypeFactorySupplierImpl;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.go.frontback.api.GoElementTypeFactorySupplier;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoControlFlowBuilderTest {
  /**
   * Created once in setUp and only read afterwards by flowOf.
   */
  private static ProjectImpl ourProject;

  /**
   * Runs once before any test. The service and parser registration have to come before any file is
   * created from text, because createFileFromText needs a Go parser definition to build the tree.
   */
  @BeforeAll
  static void setUp() {
    ((ApplicationImpl)ApplicationManager.getApplication())
      .registerServiceInstance(GoElementTypeFactorySupplier.class, new GoElementTypeFactorySupplierImpl());
    LanguageParserDefinitions.register(GoLanguage.INSTANCE, new GoParserDefinition());
    ourProject = new ProjectImpl("flow", System.getProperty("java.io.tmpdir"), false);
  }

  /**
   * Builds the flow of the first declared function only. Text with no function makes get(0) throw,
   * and the cast assumes that the Go parser definition yields a GoFile.
   */
  private static ControlFlow flowOf(String text) {
    PsiFile file = PsiFileFactory.getInstance(ourProject).createFileFromText("a.go", GoLanguage.INSTANCE, text);
    GoFunctionDeclaration function = ((GoFile)file).getFunctions().get(0);
    return new GoControlFlowBuilder().getControlFlow(function);
  }

  /** The kinds of the Go instructions in flow order, e.g. "Return(return 1)"; marks and branches by kind only. */
  private static List<String> kinds(ControlFlow flow) {
    List<String> result = new ArrayList<>();
    for (Instruction instruction : flow.getInstructions()) {
      // Strips the affixes from the simple class name wherever they occur, so
      // GoReturnStatementInstruction becomes Return and GoIncDecStatementInstruction becomes
      // IncDec.
      String kind = instruction.getClass().getSimpleName().replace("Go", "").replace("Instruction", "").replace("Statement", "");
      // Loop starts are kept out of this case so that they fall through to the bare-kind case,
      // which is why the expected list shows ForLoopStart with no text.
      if (instruction instanceof GoPsiInstruction && !(instruction instanceof GoForLoopStartInstruction)) {
        result.add(kind + "(" + ((GoPsiInstruction<?>)instruction).getPsi().getText() + ")");
      }
      else if (instruction instanceof GoBranchInstruction || instruction instanceof GoForLoopBranchInstruction) {
        // A branch shows only its truth value, so the then-edge of an if prints as Branch(true).
        // The cast assumes that both branch kinds extend GoBranchInstructionBase.
        result.add(kind + "(" + ((com.selradex.controlflow.instructions.GoBranchInstructionBase)instruction).isTrue() + ")");
      }
      else if (instruction.getClass().getPackageName().endsWith("instructions")) {
        result.add(kind);
      }
    }
    return result;
  }

  @Test
  void ifForReturn() {
    ControlFlow flow = flowOf(String.join("\n",
      "package main",
      "",
      "func f(n int) int {",
      "\tif n > 0 {",
      "\t\treturn 1",
      "\t}",
      "\tfor i := 0; i < n; i++ {",
      "\t\tn--",
      "\t}",
      "\treturn 0",
      "}"));
    List<String> kinds = kinds(flow);
    // Expression instructions are filtered out, so the assertion follows only declarations,
    // statements, branches and loop marks.
    List<String> statements = kinds.stream().filter(k -> !k.startsWith("Expression(")).collect(Collectors.toList());
    // Trace for f: the parameter, then the if's true edge to return 1 and its false edge past it,
    // then the init i := 0 and the loop head. After that come the true edge through the body n--
    // and the post i++, the false edge out, the loop end, and the final return.
    assertEquals(Arrays.asList(
      "ParameterDeclaration(n int)",
      "Branch(true)", "Return(return 1)", "Branch(false)",
      "ShortVarDeclaration(i := 0)", "ForLoopStart", "ForLoopBranch(true)", "IncDec(n--)", "IncDec(i++)",
      "ForLoopBranch(false)", "ForLoopEnd",
      "Return(return 0)"), statements);

    Instruction[] instructions = flow.getInstructions();
    // The last instruction is taken as the function's exit node, which both returns must reach in
    // one step.
    Instruction exit = instructions[instructions.length - 1];
    for (Instruction instruction : instructions) {
      if (instruction instanceof GoReturnStatementInstruction) {
        // A return leads straight to the end of the function.
        assertEquals(List.of(exit), new ArrayList<>(instruction.allSucc()));
      }
      // Each loop end must point back to an actual loop start instruction, not to some other node.
      if (instruction instanceof GoForLoopEndInstruction) {
        assertInstanceOf(GoForLoopStartInstruction.class, ((GoForLoopEndInstruction)instruction).getLoopStartInstruction());
      }
    }
    // The post statement goes back to the head of the loop.
    Instruction post = Arrays.stream(instructions)
      .filter(i -> i instanceof GoIncDecStatementInstruction && "i++".equals(((GoIncDecStatementInstruction)i).getPsi().getText()))
      .findFirst().orElseThrow();
    // The edge from i++ to the loop start is the back edge. Without it the loop body would look as
    // if it runs only once.
    assertTrue(post.allSucc().stream().anyMatch(i -> i instanceof GoForLoopStartInstruction));
    // Every instruction of f is reachable, because the first return sits inside a conditional.
    assertFalse(GoControlFlowUtil.hasUnreachableInstructions(flow));
    assertTrue(Arrays.stream(instructions).anyMatch(i -> i instanceof GoParameterDeclarationInstruction));
    assertTrue(Arrays.stream(instructions).anyMatch(i -> i instanceof GoShortVarDeclarationInstruction));
  }

  @Test
  void codeAfterReturnIsUnreachable() {
    ControlFlow flow = flowOf(String.join("\n",
      "package main",
      "",
      "func g() int {",
      "\treturn 1",
      "\tx := 2",
      "\treturn x",
      "}"));
    // x := 2 and return x follow an unconditional return, so at least one instruction has no path
    // from the entry.
    assertTrue(GoControlFlowUtil.hasUnreachableInstructions(flow));
  }
}
