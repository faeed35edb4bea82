/*
 * Builds an IntelliJ control-flow graph for a Go PSI element by walking it as a recursive visitor
 * and adding instructions to one shared ControlFlowBuilder. The builder's prevInstruction is the
 * cursor: each added node is attached after it. Statements usually visit their operands first and
 * then add their own instruction, so the graph follows evaluation order. Branching constructs (if,
 * for, switch, select, && and ||) save and rewind the cursor to lay out alternative paths, and
 * join them at transparent nodes. Unlabeled break and continue become pending edges that the
 * enclosing loop, switch or select resolves when it finishes; labels and fallthrough use the maps
 * and stack kept on the instance.
 */
package com.selradex.controlflow;

import com.selradex.controlflow.instructions.GoAssignmentStatementInstruction;
import com.selradex.controlflow.instructions.GoBranchInstruction;
import com.selradex.controlflow.instructions.GoBreakStatementInstruction;
import com.selradex.controlflow.instructions.GoCaseBranchInstruction;
import com.selradex.controlflow.instructions.GoConstDeclarationInstruction;
import com.selradex.controlflow.instructions.GoContinueStatementInstruction;
import com.selradex.controlflow.instructions.GoDeferStatementInstruction;
import com.selradex.controlflow.instructions.GoExpressionInstruction;
import com.selradex.controlflow.instructions.GoExpressionStatementInstruction;
import com.selradex.controlflow.instructions.GoFallthroughStatementInstruction;
import com.selradex.controlflow.instructions.GoForLoopBranchInstruction;
import com.selradex.controlflow.instructions.GoForLoopEndInstruction;
import com.selradex.controlflow.instructions.GoForLoopStartInstruction;
import com.selradex.controlflow.instructions.GoGoStatementInstruction;
import com.selradex.controlflow.instructions.GoGotoStatementInstruction;
import com.selradex.controlflow.instructions.GoIncDecStatementInstruction;
import com.selradex.controlflow.instructions.GoInstruction;
import com.selradex.controlflow.instructions.GoParameterDeclarationInstruction;
import com.selradex.controlflow.instructions.GoRangeClauseInstruction;
import com.selradex.controlflow.instructions.GoRecvStatementInstruction;
import com.selradex.controlflow.instructions.GoReturnStatementInstruction;
import com.selradex.controlflow.instructions.GoSendStatementInstruction;
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction;
import com.selradex.controlflow.instructions.GoTypeDeclarationInstruction;
import com.selradex.controlflow.instructions.GoTypeInSwitchCaseInstruction;
import com.selradex.controlflow.instructions.GoTypeSwitchGuardInstruction;
import com.selradex.controlflow.instructions.GoVarDeclarationInstruction;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBreakStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFallthroughStatement;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoGotoStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.codeInsight.controlflow.impl.TransparentInstructionImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps per-build state in the label maps and the fallthrough stack, and nothing in this class
 * clears them, so one instance carries that state across every getControlFlow call made on it.
 */
public class GoControlFlowBuilder extends GoVisitor implements PsiRecursiveVisitor {
  private static final Logger LOG = Logger.getInstance(GoControlFlowBuilder.class);
  /**
   * The visitor recurses roughly once per tree level, so elements at least this deep get TRIVIAL
   * instead of a real graph.
   */
  private static final int DEPTH_LIMIT = 1000;
  /**
   * A flow with only a start node whose element is null, and no edges, built once in the static
   * block below.
   */
  private static final ControlFlow TRIVIAL;

  private final ControlFlowBuilder myBuilder = new ControlFlowBuilder();
  /**
   * Nodes placed just before a labeled statement; goto edges point here. Keyed by identity, and
   * filled by whichever of the label or the goto is visited first.
   */
  private final Map<GoLabelDefinition, TransparentInstruction> myGotoTargets = new IdentityHashMap<>();
  /**
   * Nodes placed just after a labeled statement; a "break L" links here, which skips the rest of
   * the labeled statement.
   */
  private final Map<GoLabelDefinition, TransparentInstruction> myLabeledBreakTargets = new IdentityHashMap<>();
  /**
   * Created lazily when a "continue L" is visited; processLabeledContinue later links each one to
   * the labeled loop's continue target.
   */
  private final Map<GoLabelDefinition, TransparentInstruction> myLabeledContinueTargets = new IdentityHashMap<>();
  /**
   * One entry per expression-switch case body being visited: the start of the next case's body, or
   * null when the case is last.
   */
  private final Stack<Instruction> myFallthroughTargets = new Stack<>();

  static {
    ControlFlowBuilder builder = new ControlFlowBuilder();
    builder.startNode(null);
    TRIVIAL = builder.getControlFlow();
  }

  /**
   * Only read in unit test mode: when false, visitExpression adds no node for expressions that are
   * not && or ||.
   */
  static boolean ourExpandExpressionsInTests = true;

  @NotNull
  public ControlFlow getControlFlow(@NotNull PsiElement element) {
    // Depth is measured first so that very deep trees never reach the recursive visitor; build
    // drives this visitor over the element.
    ControlFlow flow = GoPsiTreeUtil.getMaxDepth(element) < DEPTH_LIMIT ? myBuilder.build(this, element) : TRIVIAL;
    return flow;
  }

  @Override
  public void visitCompositeElement(@NotNull GoCompositeElement o) {
    // Children are visited in source order, with a cancellation check after each one so long walks
    // can be interrupted.
    super.visitCompositeElement(o);

    for (PsiElement psiElement : o.getChildren()) {
      psiElement.accept(this);
      ProgressIndicatorProvider.checkCanceled();
    }
  }

  @Override
  public void visitParameterDeclaration(@NotNull GoParameterDeclaration o) {
    ProgressIndicatorProvider.checkCanceled();
    // Parameters add a single node and their children are not visited.
    addNode(new GoParameterDeclarationInstruction(myBuilder, o));
  }

  @Override
  public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    // Operands are visited before the assignment node, so reads on the right come before the write
    // in the graph.
    o.acceptChildren(this);
    addNode(new GoAssignmentStatementInstruction(myBuilder, o));
  }

  @Override
  public void visitDeferStatement(@NotNull GoDeferStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    // Only the deferred expression's children are visited; the call itself is represented by the
    // defer node, not by an expression node.
    GoExpression expression = o.getExpression();
    if (expression != null) {
      expression.acceptChildren(this);
    }
    addNode(new GoDeferStatementInstruction(myBuilder, o));
  }

  @Override
  public void visitGoStatement(@NotNull GoGoStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    o.acceptChildren(this);
    addNode(new GoGoStatementInstruction(myBuilder, o));
  }

  @Override
  public void visitIncDecStatement(@NotNull GoIncDecStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    o.acceptChildren(this);
    addNode(new GoIncDecStatementInstruction(myBuilder, o));
  }

  @Override
  public void visitSendStatement(@NotNull GoSendStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    o.acceptChildren(this);
    addNode(new GoSendStatementInstruction(myBuilder, o));
  }

  @Override
  public void visitSimpleStatement(@NotNull GoSimpleStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    // Only the first expression of the left-hand list is used; if the list is empty, nothing is
    // added for the statement.
    GoLeftHandExprList expressionList = o.getLeftHandExprList();
    if (expressionList != null) {
      GoExpression expression = ContainerUtil.getFirstItem(expressionList.getExpressionList());
      if (expression == null) return;

      expression.acceptChildren(this);
      Instruction expressionStmt = addNode(new GoExpressionStatementInstruction(myBuilder, expression));
      // A call such as panic or os.Exit gets a pending edge with a null scope and then ends the
      // flow, so the next statement gets no edge from this one.
      if (isTerminatingCall(expression)) {
        addFlowBreakingEdge(expressionStmt);
      }
      return;
    }

    GoShortVarDeclaration declaration = o.getShortVarDeclaration();
    if (declaration != null) {
      // Children are visited before the declaration node, so initializer values are evaluated
      // before the new names are defined.
      declaration.acceptChildren(this);
      addNode(new GoShortVarDeclarationInstruction(myBuilder, declaration));
    }
  }

  @Override
  public void visitStatement(@NotNull GoStatement o) {
    ProgressIndicatorProvider.checkCanceled();

    GoConstDeclaration constDeclaration = o.getConstDeclaration();
    if (constDeclaration != null) {
      constDeclaration.acceptChildren(this);
      addNode(new GoConstDeclarationInstruction(myBuilder, constDeclaration));
      return;
    }
    GoVarDeclaration varDeclaration = o.getVarDeclaration();
    if (varDeclaration != null) {
      varDeclaration.acceptChildren(this);
      addNode(new GoVarDeclarationInstruction(myBuilder, varDeclaration));
      return;
    }
    GoTypeDeclaration typeDeclaration = o.getTypeDeclaration();
    // Type declarations add a node without visiting children, so nothing inside the type
    // expression appears in the flow.
    if (typeDeclaration != null) {
      addNode(new GoTypeDeclarationInstruction(myBuilder, typeDeclaration));
      return;
    }
    GoBlock blockStmt = o.getBlock();
    if (blockStmt != null) {
      // A nested block adds no node of its own; its statements are laid out inline at the current
      // cursor.
      blockStmt.getStatementList().forEach(s -> s.accept(this));
    }
  }

  @Override
  public void visitReturnStatement(@NotNull GoReturnStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    o.acceptChildren(this);
    // The null scope keeps the return pending through every enclosing processBreakContinue,
    // because those calls re-add null-scope entries unchanged.
    addFlowBreakingNode(new GoReturnStatementInstruction(myBuilder, o), null);
  }

  @Override
  public void visitIfStatement(@NotNull GoIfStatement o) {
    ProgressIndicatorProvider.checkCanceled();

    GoStatement initStatement = o.getInitStatement();
    if (initStatement != null) {
      // The init statement comes before the condition and sits outside both branches.
      initStatement.accept(this);
    }

    GoExpression condition = o.getCondition();
    if (condition != null) {
      acceptExpression(condition);
    }

    TransparentInstruction branchingStart = addTransparentNode("if.branching.start");

    // For "if c { A } else { B }" the layout is c -> start -> true(c) -> A -> end and start ->
    // false(c) -> B -> end.
    addNode(new GoBranchInstruction(myBuilder, true, condition));
    GoBlock thenBranch = o.getBlock();
    if (thenBranch != null) {
      thenBranch.getStatementList().forEach(s -> s.accept(this));
    }
    // Attached after the last then-statement; if that branch ended with a return, the cursor is
    // null and this node gets no edge from the then-path.
    TransparentInstruction ifStmtEnd = addTransparentNode("if.statement.end");

    myBuilder.prevInstruction = branchingStart;
    addNode(new GoBranchInstruction(myBuilder, false, condition));
    GoElseStatement elseBranch = o.getElseStatement();
    if (elseBranch != null) {
      GoIfStatement elseIf = elseBranch.getIfStatement();
      GoBlock elseBlock = elseBranch.getBlock();
      if (elseIf != null) {
        // An else-if is laid out as a nested if, so its own end node flows into this statement's
        // end.
        elseIf.accept(this);
      }
      else if (elseBlock != null) {
        elseBlock.getStatementList().forEach(s -> s.accept(this));
      }
    }

    // Joins the end of the else path, or of the false branch when there is no else, to the shared
    // end node.
    myBuilder.addEdge(myBuilder.prevInstruction, ifStmtEnd);
    // Later statements attach to the end node whether or not any branch reaches it.
    myBuilder.prevInstruction = ifStmtEnd;
  }

  @Override
  public void visitForStatement(@NotNull GoForStatement forStatement) {
    ProgressIndicatorProvider.checkCanceled();

    GoForClause forClause = forStatement.getForClause();
    if (forClause != null) {
      // A three-part clause and a bare condition ("for c {}") share processNonRangeFor; only the
      // clause form passes init and post statements.
      processNonRangeFor(forStatement, forClause.getInitStatement(), forClause.getExpression(), forClause.getPostStatement());
      return;
    }

    GoRangeClause rangeClause = forStatement.getRangeClause();
    if (rangeClause != null) {
      // The range clause's operands are visited before the loop start, so they lie outside the
      // back edge and are evaluated once.
      rangeClause.acceptChildren(this);

      //noinspection ConstantConditions
      GoForLoopStartInstruction loopStart = addNode(new GoForLoopStartInstruction(myBuilder, forStatement));
      addNode(new GoRangeClauseInstruction(myBuilder, rangeClause));

      processBody(forStatement, rangeClause, loopStart, null);
      return;
    }

    if (isEmptyForLoop(forStatement)) {
      forStatement.acceptChildren(this);
      Instruction instruction = addNode(forStatement);
      // A self-loop followed by an abrupted flow makes every later statement unreachable from this
      // point.
      myBuilder.addEdge(instruction, instruction);
      myBuilder.flowAbrupted();
      return;
    }

    processNonRangeFor(forStatement, null, forStatement.getExpression(), null);
  }

  private void processNonRangeFor(@NotNull GoForStatement forStatement,
                                  @Nullable GoStatement initStatement,
                                  @Nullable GoExpression condition,
                                  @Nullable GoStatement postStatement) {
    // The init statement goes before the loop start, so the back edge never repeats it.
    if (initStatement != null) {
      initStatement.accept(this);
    }

    //noinspection ConstantConditions
    GoForLoopStartInstruction loopStart = addNode(new GoForLoopStartInstruction(myBuilder, forStatement));
    if (condition != null) {
      acceptExpression(condition);
    }

    processBody(forStatement, condition, loopStart, postStatement);
  }

  /**
   * Lays out the loop body, the back edge and the exit, then resolves break and continue edges
   * found in the body. The caller must have placed loopStart and, if present, the condition, with
   * the cursor on the last of them.
   */
  private void processBody(@NotNull GoForStatement forStatement,
                           @Nullable PsiElement condition,
                           @NotNull GoForLoopStartInstruction loopStart,
                           @Nullable GoStatement postStatement) {
    // Stays null without a condition, so the loop end gets no edge from the top of the loop and
    // can be reached only through break edges.
    Instruction beforeLoopEnd = null;
    if (condition != null) {
      // Remembered so the false branch can later start from the condition, after the body has
      // moved the cursor.
      beforeLoopEnd = myBuilder.prevInstruction;
      //noinspection ConstantConditions
      addNode(new GoForLoopBranchInstruction(myBuilder, true, condition, loopStart));
    }

    GoBlock forBlock = forStatement.getBlock();
    if (forBlock != null) {
      forBlock.getStatementList().forEach(s -> s.accept(this));
    }

    TransparentInstruction postStatementStart = null;
    if (postStatement != null) {
      // Marks the post statement so that continue can jump to it instead of to the loop start.
      postStatementStart = addTransparentNode("post.statement.start");
      postStatement.accept(this);
    }

    // The back edge: for "for i := 0; i < n; i++ { B }" this gives init -> start -> cond -> true
    // -> B -> post.start -> post -> start.
    myBuilder.addEdge(myBuilder.prevInstruction, loopStart);
    // Rewinds to the condition so the exit path (cond -> false -> end) leaves from it.
    myBuilder.prevInstruction = beforeLoopEnd;

    if (condition != null) {
      //noinspection ConstantConditions
      addNode(new GoForLoopBranchInstruction(myBuilder, false, condition, loopStart));
    }

    //noinspection ConstantConditions
    Instruction loopEnd = addNode(new GoForLoopEndInstruction(myBuilder, loopStart));

    // Continue runs the post statement when there is one, otherwise it re-enters at the loop
    // start.
    Instruction continueTarget = ObjectUtils.chooseNotNull(postStatementStart, loopStart);
    // Runs only after loopEnd exists, while the body's unlabeled break and continue edges are
    // still pending.
    processBreakContinue(forStatement, continueTarget, loopEnd);
    processLabeledContinue(forStatement, continueTarget);

    // Later statements attach to the loop end, which is also where breaks arrive.
    myBuilder.prevInstruction = loopEnd;
  }

  /**
   * Takes every pending edge and either resolves it against this statement or re-adds it. Entries
   * with a null scope, or whose scope is not strictly inside scopeStatement, are re-added
   * unchanged. For a break inside a switch inside a loop, the switch runs this first and takes the
   * break; a continue there is re-added because continueTarget is null, and the loop resolves it
   * later.
   */
  private void processBreakContinue(@NotNull GoStatement scopeStatement, @Nullable Instruction continueTarget, @NotNull Instruction breakTarget) {
    myBuilder.processPending((pendingScope, instruction) -> {
      if (pendingScope == null || !PsiTreeUtil.isAncestor(scopeStatement, pendingScope, true)) {
        myBuilder.addPendingEdge(pendingScope, instruction);
        return;
      }

      PsiElement element = instruction.getElement();
      // An unlabeled break has its own statement as scope, so the ancestor check above matches the
      // innermost enclosing loop, switch or select that calls this.
      if (element instanceof GoBreakStatement && ((GoBreakStatement)element).getLabelRef() == null) {
        myBuilder.addEdge(instruction, breakTarget);
      }
      else {
        if (element instanceof GoContinueStatement && ((GoContinueStatement)element).getLabelRef() == null) {
          if (continueTarget != null) {
            myBuilder.addEdge(instruction, continueTarget);
            return;
          }

          // Without a continue target (switch or select), the continue is kept pending for an
          // outer loop.
          myBuilder.addPendingEdge(pendingScope, instruction);
          return;
        }

        String error = "Unexpected pending edge while processing break/continue: %s, scope: %s, 'for': %s";
        // Any other scoped pending edge is logged and kept pending rather than dropped.
        LOG.error(String.format(error, element != null ? element.getText() : "null", pendingScope.getText(), scopeStatement.getText()));
        myBuilder.addPendingEdge(pendingScope, instruction);
      }
    });
  }

  /**
   * Links a node created by an earlier "continue L" in the body to this loop's continue target. It
   * does nothing when the loop is not directly labeled or no such continue was seen.
   */
  private void processLabeledContinue(@NotNull GoForStatement forStatement, @NotNull Instruction continueTarget) {
    GoLabelDefinition labelDefinition = ObjectUtils.doIfCast(forStatement.getParent(), GoLabeledStatement.class,
                                                             labeledStatement -> labeledStatement.getLabelDefinition());
    if (labelDefinition == null) return;

    Instruction labeledContinueTarget = myLabeledContinueTargets.get(labelDefinition);
    if (labeledContinueTarget != null) {
      myBuilder.addEdge(labeledContinueTarget, continueTarget);
    }
  }

  @Override
  public void visitBreakStatement(@NotNull GoBreakStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    GoLabelRef labelRef = o.getLabelRef();
    GoBreakStatementInstruction instruction = new GoBreakStatementInstruction(myBuilder, o);
    if (labelRef != null) {
      // A labeled break jumps to the node placed after the labeled statement, so it is linked
      // directly and never becomes a pending edge.
      processGotoLikeStatement(instruction, labelRef, myLabeledBreakTargets);
    }
    else {
      // The statement itself is the scope so processBreakContinue of the innermost enclosing
      // construct claims it.
      addFlowBreakingNode(instruction, o);
    }
  }

  @Override
  public void visitContinueStatement(@NotNull GoContinueStatement o) {
    ProgressIndicatorProvider.checkCanceled();
    GoLabelRef labelRef = o.getLabelRef();
    GoContinueStatementInstruction instruction = new GoContinueStatementInstruction(myBuilder, o);
    if (labelRef != null) {
      processGotoLikeStatement(instruction, labelRef, myLabeledContinueTargets);
    }
    else {
      addFlowBreakingNode(instruction, o);
    }
  }

  @Override
  public void visitGotoStatement(@NotNull GoGotoStatement gotoStatement) {
    ProgressIndicatorProvider.checkCanceled();
    GoLabelRef labelRef = gotoStatement.getLabelRef();
    // A goto without a label reference adds no node at all.
    if (labelRef != null) {
      processGotoLikeStatement(new GoGotoStatementInstruction(myBuilder, gotoStatement), labelRef, myGotoTargets);
    }
  }

  @Override
  public void visitLabeledStatement(@NotNull GoLabeledStatement o) {
    ProgressIndicatorProvider.checkCanceled();

    GoStatement statement = o.getStatement();
    // A label with no statement adds nothing, so goto edges to it stay on an unconnected node if
    // one was created.
    if (statement == null) {
      return;
    }

    GoLabelDefinition labelDefinition = o.getLabelDefinition();

    // Reuses the node a forward goto may already have created; it is created detached, and the
    // edge from the cursor below gives it the fall-in path.
    Instruction beforeLabeledStatement = myGotoTargets.computeIfAbsent(labelDefinition, label -> {
      return addDetachedTransparentNode(String.format("goto.label.%s", label.getIdentifier()));
    });
    myBuilder.addEdge(myBuilder.prevInstruction, beforeLabeledStatement);
    myBuilder.prevInstruction = beforeLabeledStatement;

    statement.accept(this);

    // The break node for this label, shared with any "break L" already visited inside the
    // statement.
    Instruction afterLabeledStatement = myLabeledBreakTargets.computeIfAbsent(labelDefinition, label -> {
      return addDetachedTransparentNode(String.format("break.label.%s", label.getIdentifier()));
    });
    myBuilder.addEdge(myBuilder.prevInstruction, afterLabeledStatement);
    myBuilder.prevInstruction = afterLabeledStatement;
  }

  /**
   * Adds the jump node and links it to the label's node in the given map, creating that node
   * detached if the label has not been visited yet.
   */
  private <I extends GoInstruction>
  void processGotoLikeStatement(@NotNull I gotoInstruction,
                                @NotNull GoLabelRef labelRef,
                                @NotNull Map<GoLabelDefinition, TransparentInstruction> targets) {
    // If the label cannot be resolved, the node is still added but the flow is not abrupted, so
    // execution continues to the next statement.
    GoLabelDefinition labelDefinition = ObjectUtils.tryCast(labelRef.getReference().resolve(), GoLabelDefinition.class);
    addNode(gotoInstruction);
    if (labelDefinition != null) {
      Instruction labelInstruction = targets.computeIfAbsent(labelDefinition, label -> {
        return addDetachedTransparentNode(String.format("label.%s", label.getIdentifier()));
      });
      myBuilder.addEdge(gotoInstruction, labelInstruction);
      myBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement typeSwitchStatement) {
    ProgressIndicatorProvider.checkCanceled();

    GoStatement initStmt = typeSwitchStatement.getStatement();
    if (initStmt != null) {
      initStmt.accept(this);
    }

    GoTypeSwitchGuard typeSwitchGuard = typeSwitchStatement.getTypeSwitchGuard();
    // The guard is visited before any case, so its operand is evaluated once before the type
    // tests.
    typeSwitchGuard.accept(this);

    // Detached so that only explicit edges reach it: case ends, the chain of type tests, and
    // breaks.
    TransparentInstruction switchEnd = addDetachedTransparentNode("type.switch.end");

    GoTypeCaseClause defaultClause = null;
    for (GoTypeCaseClause caseClause : typeSwitchStatement.getTypeCaseClauseList()) {
      if (caseClause.getDefault() != null) {
        defaultClause = caseClause;
        continue;
      }

      // A clause with an empty type list is skipped, so its statements are never visited.
      List<GoType> types = GoTypeUtil.getListOfTypesFromTypeList(caseClause.getType());
      if (types.isEmpty()) continue;

      TransparentInstruction caseBodyStart = addDetachedTransparentNode("case.body.start");

      for (GoType type : types) {
        // Type tests chain one after another across all clauses; for "case int, string:" the int
        // test leads to the string test, and each test also links to the body start.
        Instruction typeInstruction = addNode(new GoTypeInSwitchCaseInstruction(myBuilder, typeSwitchGuard, type));
        myBuilder.addEdge(typeInstruction, caseBodyStart);
      }

      // The body is laid out from its own start node; the cursor then returns to the last type
      // test so the next clause's tests chain after it.
      withTemporaryPrevInstruction(caseBodyStart, () -> {
        caseClause.getStatementList().forEach(s -> s.accept(this));
        myBuilder.addEdge(myBuilder.prevInstruction, switchEnd);
      });
    }

    if (defaultClause != null) {
      // The default body follows the last type test wherever the default clause appears in the
      // source.
      defaultClause.getStatementList().forEach(s -> s.accept(this));
    }

    // Without a default, this links the last type test, standing for no match, straight to the
    // end.
    myBuilder.addEdge(myBuilder.prevInstruction, switchEnd);
    myBuilder.prevInstruction = switchEnd;
    // A null continue target leaves continue edges pending for an enclosing loop.
    processBreakContinue(typeSwitchStatement, null, switchEnd);
    // Set again after pending edges are processed so later statements attach to the end of the
    // switch.
    myBuilder.prevInstruction = switchEnd;
  }

  @Override
  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement switchStatement) {
    ProgressIndicatorProvider.checkCanceled();

    GoStatement initStmt = switchStatement.getInitStatement();
    if (initStmt != null) {
      initStmt.accept(this);
    }

    GoExpression condition = switchStatement.getCondition();
    if (condition != null) {
      acceptExpression(condition);
    }

    TransparentInstruction switchEnd = addDetachedTransparentNode("expr.switch.end");

    List<GoExprCaseClause> cases = switchStatement.getExprCaseClauseList();

    // All body start points exist before any case is laid out, so a fallthrough in case i can link
    // to case i + 1 before that body is visited.
    List<TransparentInstruction> caseBodyStartPoints = new SmartList<>();
    for (int i = 0; i < cases.size(); i++) {
      caseBodyStartPoints.add(addDetachedTransparentNode(String.format("case.%d.body.start", i)));
    }

    // Stays -1 when there is no default clause.
    int defaultCaseIndex = -1;
    for (int i = 0; i < cases.size(); i++) {
      GoExprCaseClause caseClause = cases.get(i);
      if (caseClause.getDefault() != null) {
        defaultCaseIndex = i;
        continue;
      }

      List<GoExpression> expressions = caseClause.getExpressionList();
      // A non-default clause without expressions is skipped, so its body start point is never
      // reached.
      if (expressions.isEmpty()) continue;

      TransparentInstruction beforeTrueBranch = addDetachedTransparentNode("expr.switch.before.true.branch");
      // Case expressions chain in order and each links to the true branch, so for "case a, b:" a
      // match on a skips evaluating b.
      for (GoExpression expression : expressions) {
        acceptExpression(expression);
        myBuilder.addEdge(myBuilder.prevInstruction, beforeTrueBranch);
      }

      TransparentInstruction caseBodyStart = caseBodyStartPoints.get(i);
      withTemporaryPrevInstruction(beforeTrueBranch, () -> {
        // Built from beforeTrueBranch so the cursor still points after the last case expression
        // when this returns.
        Instruction caseBranch = addNode(new GoCaseBranchInstruction(myBuilder, true, condition, expressions));
        myBuilder.addEdge(caseBranch, caseBodyStart);
      });

      // getOrElse yields null for the last case, which makes a fallthrough there break the flow.
      myFallthroughTargets.push(ContainerUtil.getOrElse(caseBodyStartPoints, i + 1, null));
      withTemporaryPrevInstruction(caseBodyStart, () -> {
        caseClause.getStatementList().forEach(s -> s.accept(this));
        myBuilder.addEdge(myBuilder.prevInstruction, switchEnd);
      });
      myFallthroughTargets.pop();

      // Attached after the last case expression; the next clause's expressions chain after this
      // false branch.
      addNode(new GoCaseBranchInstruction(myBuilder, false, condition, expressions));
    }

    if (defaultCaseIndex >= 0) {
      TransparentInstruction defaultBodyStart = caseBodyStartPoints.get(defaultCaseIndex);
      // Reached only after every non-default case has failed, wherever the default appears in the
      // source.
      myBuilder.addEdge(myBuilder.prevInstruction, defaultBodyStart);
      myBuilder.prevInstruction = defaultBodyStart;

      // The default's fallthrough goes to the case that follows it by position, not by evaluation
      // order.
      myFallthroughTargets.push(ContainerUtil.getOrElse(caseBodyStartPoints, defaultCaseIndex + 1, null));
      cases.get(defaultCaseIndex).getStatementList().forEach(s -> s.accept(this));
      myFallthroughTargets.pop();
    }

    // Joins the no-match path, or the end of the default body, to the switch end.
    myBuilder.addEdge(myBuilder.prevInstruction, switchEnd);
    myBuilder.prevInstruction = switchEnd;
    processBreakContinue(switchStatement, null, switchEnd);
    myBuilder.prevInstruction = switchEnd;
  }

  @Override
  public void visitFallthroughStatement(@NotNull GoFallthroughStatement o) {
    ProgressIndicatorProvider.checkCanceled();

    // A fallthrough outside any expression-switch case body sees an empty stack.
    Instruction fallthroughTarget = myFallthroughTargets.isEmpty() ? null : myFallthroughTargets.peek();
    if (fallthroughTarget == null) {
      // With no target, the node becomes a null-scope pending edge that stays pending through
      // enclosing constructs.
      addFlowBreakingNode(new GoFallthroughStatementInstruction(myBuilder, o), null);
      return;
    }

    Instruction fallthrough = addNode(new GoFallthroughStatementInstruction(myBuilder, o));
    myBuilder.addEdge(fallthrough, fallthroughTarget);
    myBuilder.flowAbrupted();
  }

  @Override
  public void visitSelectStatement(@NotNull GoSelectStatement selectStatement) {
    ProgressIndicatorProvider.checkCanceled();

    List<GoCommClause> cases = selectStatement.getCommClauseList();
    // "select {}" blocks forever: the node gets a null-scope pending edge and the flow ends there.
    if (cases.isEmpty()) {
      Instruction instruction = addNode(selectStatement);
      addFlowBreakingEdge(instruction);
      return;
    }

    // Channel and send operands of every case are evaluated before any case is chosen, matching
    // Go's select semantics.
    for (GoCommClause caseClause : cases) {
      GoCommCase commCase = caseClause.getDefault() != null ? null : caseClause.getCommCase();
      if (commCase != null) {
        addReceiveOrSendStatementOperands(commCase);
      }
    }

    TransparentInstruction selectStart = addTransparentNode("select.branching.start");
    TransparentInstruction selectEnd = addDetachedTransparentNode("select.end");

    boolean hasDefault = false;
    for (GoCommClause caseClause : cases) {
      hasDefault |= caseClause.getDefault() != null;
      GoCommCase commCase = caseClause.getDefault() != null ? null : caseClause.getCommCase();
      if (commCase != null) {
        addReceiveOrSendStatement(commCase);
      }
      // Case statements follow that case's receive or send node, and each clause then links to the
      // shared end.
      caseClause.getStatementList().forEach(s -> s.accept(this));
      myBuilder.addEdge(myBuilder.prevInstruction, selectEnd);
      myBuilder.prevInstruction = selectStart;
    }

    if (!hasDefault) {
      // Without a default, selectStart also gets a null-scope pending edge, which enclosing loops
      // and switches leave pending.
      addFlowBreakingEdge(selectStart);
    }

    myBuilder.prevInstruction = selectEnd;
    processBreakContinue(selectStatement, null, selectEnd);
    myBuilder.prevInstruction = selectEnd;
  }

  private void addReceiveOrSendStatementOperands(@NotNull GoCommCase commCase) {
    GoRecvStatement recvStatement = commCase.getRecvStatement();
    if (recvStatement != null) {
      GoExpression recvExpression = recvStatement.getRecvExpression();
      GoExpression unwrapped = recvExpression != null ? recvExpression.unwrapParentheses() : null;
      // Only the operand of the receive unary expression, the channel, is evaluated here; the
      // receive itself is added per case later.
      GoExpression receiveOperand = ObjectUtils.doIfCast(unwrapped, GoUnaryExpr.class, unary -> unary.getExpression());
      if (receiveOperand != null) {
        acceptExpression(receiveOperand);
      }
    }
    else {
      GoSendStatement sendStatement = commCase.getSendStatement();
      if (sendStatement != null) {
        GoExpression channel = sendStatement.getChannelExpression();
        // The channel is evaluated before the value being sent.
        acceptExpression(channel);

        GoExpression sendExpression = sendStatement.getSendExpression();
        if (sendExpression != null) {
          acceptExpression(sendExpression);
        }
      }
    }
  }

  private void addReceiveOrSendStatement(@NotNull GoCommCase commCase) {
    GoRecvStatement recvStatement = commCase.getRecvStatement();
    if (recvStatement != null) {
      // Left-hand expressions are visited only when the receive has an assignment, as in "v :=
      // <-ch".
      if (recvStatement.getAssign() != null) {
        recvStatement.getLeftExpressionsList().forEach(e -> acceptExpression(e));
      }
      GoExpression recvExpression = recvStatement.getRecvExpression();
      if (recvExpression != null) {
        // Only a node for the receive expression is added, because its operands were already
        // visited before branching.
        addNode(new GoExpressionInstruction(myBuilder, recvExpression));
      }
      addNode(new GoRecvStatementInstruction(myBuilder, recvStatement));
    }
    else {
      GoSendStatement sendStatement = commCase.getSendStatement();
      if (sendStatement != null) {
        addNode(new GoSendStatementInstruction(myBuilder, sendStatement));
      }
    }
  }

  @Override
  public void visitExpression(@NotNull GoExpression o) {
    ProgressIndicatorProvider.checkCanceled();

    GoBinaryExpr binaryExpr = ObjectUtils.tryCast(o, GoBinaryExpr.class);
    GoExpression rightOperand = binaryExpr != null ? binaryExpr.getRight() : null;

    // For "a && b": a -> false(a) -> [a && b], and a -> true(a) -> b -> [a && b], so b lies only
    // on the path where a is true.
    if (binaryExpr != null && rightOperand != null && GoBooleanExpressionUtil.isLogicalAndExpression(o)) {
      GoExpression leftOperand = binaryExpr.getLeft();

      acceptExpression(leftOperand);
      Instruction leftOperandInstruction = myBuilder.prevInstruction;
      // Remembered so the short-circuit edge can be added once the node for the whole expression
      // exists.
      GoBranchInstruction falseBranch = addNode(new GoBranchInstruction(myBuilder, false, leftOperand));

      // Rewinds to the left operand so the true branch leaves from the same point as the false
      // branch.
      myBuilder.prevInstruction = leftOperandInstruction;
      addNode(new GoBranchInstruction(myBuilder, true, leftOperand));
      acceptExpression(rightOperand);

      GoExpressionInstruction binaryExprInstruction = addNode(new GoExpressionInstruction(myBuilder, o));
      myBuilder.addEdge(falseBranch, binaryExprInstruction);
    }
    else if (binaryExpr != null && rightOperand != null && GoBooleanExpressionUtil.isLogicalOrExpression(o)) {
      GoExpression leftOperand = binaryExpr.getLeft();

      acceptExpression(leftOperand);
      Instruction leftOperandInstruction = myBuilder.prevInstruction;
      GoBranchInstruction trueBranch = addNode(new GoBranchInstruction(myBuilder, true, leftOperand));

      myBuilder.prevInstruction = leftOperandInstruction;
      addNode(new GoBranchInstruction(myBuilder, false, leftOperand));
      acceptExpression(rightOperand);

      GoExpressionInstruction binaryExprInstruction = addNode(new GoExpressionInstruction(myBuilder, o));
      myBuilder.addEdge(trueBranch, binaryExprInstruction);
    }
    else if (!ApplicationManager.getApplication().isUnitTestMode() || ourExpandExpressionsInTests) {
      o.acceptChildren(this);
      addNode(new GoExpressionInstruction(myBuilder, o));
    }
  }

  @Override
  public void visitFunctionLit(@NotNull GoFunctionLit o) {
    ProgressIndicatorProvider.checkCanceled();
    // Children, including the literal's body, are not visited, so statements inside the literal
    // add nothing to this flow.
    addNode(new GoExpressionInstruction(myBuilder, o));
  }

  @Override
  public void visitTypeSwitchGuard(@NotNull GoTypeSwitchGuard o) {
    ProgressIndicatorProvider.checkCanceled();
    o.acceptChildren(this);
    addNode(new GoTypeSwitchGuardInstruction(myBuilder, o));
  }

  /**
   * Only direct call expressions qualify; panic, os.Exit and the terminating testing and log calls
   * recognized by the helpers make a statement end the flow.
   */
  public static boolean isTerminatingCall(@NotNull GoExpression expression) {
    GoCallExpr callExpr = ObjectUtils.tryCast(expression, GoCallExpr.class);
    return callExpr != null && (GoPsiImplUtil.isPanic(callExpr)
                                || GoStdlibUtil.isOsExit(callExpr)
                                || GoStdlibUtil.isTestingTerminatingCall(callExpr)
                                || GoStdlibUtil.isLogTerminatingCall(callExpr));
  }

  private static boolean isEmptyForLoop(@NotNull GoForStatement forStatement) {
    GoBlock block = forStatement.getBlock();
    // True only for "for {}"; "for ;; {}" has a for clause and is handled as a normal loop.
    return (block == null || block.getStatementList().isEmpty())
           && forStatement.getExpression() == null
           && forStatement.getForClause() == null
           && forStatement.getRangeClause() == null;
  }

  @NotNull
  private GoInstruction addNode(@NotNull PsiElement element) {
    // Used for nodes that need no dedicated instruction subtype, such as an empty for loop or an
    // empty select.
    GoInstruction instruction = new GoInstruction(myBuilder, element);
    myBuilder.addNode(instruction);
    return instruction;
  }

  @NotNull
  private <I extends GoInstruction> I addNode(@NotNull I instruction) {
    myBuilder.addNode(instruction);
    return instruction;
  }

  @NotNull
  private TransparentInstruction addTransparentNode(@NotNull String debugName) {
    // Has no PSI element; the debug name only labels the node.
    TransparentInstruction instruction = new TransparentInstructionImpl(myBuilder, null, debugName);
    myBuilder.addNode(instruction);
    return instruction;
  }

  /**
   * The scope decides who resolves the edge: the statement itself for unlabeled break and
   * continue, or null to keep it pending to the end.
   */
  private <I extends GoInstruction> void addFlowBreakingNode(@NotNull I instruction, @Nullable PsiElement scope) {
    addNode(instruction);
    myBuilder.addPendingEdge(scope, instruction);
    myBuilder.flowAbrupted();
  }

  private void addFlowBreakingEdge(@NotNull Instruction instruction) {
    // The null scope makes every processBreakContinue re-add this edge unchanged.
    myBuilder.addPendingEdge(null, instruction);
    myBuilder.flowAbrupted();
  }

  @NotNull
  private TransparentInstruction addDetachedTransparentNode(@NotNull String debugName) {
    // Clearing the cursor while adding gives the new node no incoming edge; the saved cursor is
    // then restored unchanged.
    Instruction current = myBuilder.prevInstruction;
    myBuilder.prevInstruction = null;
    TransparentInstruction instruction = addTransparentNode(debugName);
    myBuilder.prevInstruction = current;
    return instruction;
  }

  /**
   * Wherever the action leaves the cursor is discarded, so the action must add its own join edges,
   * as the switch bodies do with switchEnd.
   */
  private void withTemporaryPrevInstruction(@Nullable Instruction tempararyPrevInstruction, @NotNull Runnable action) {
    Instruction current = myBuilder.prevInstruction;
    myBuilder.prevInstruction = tempararyPrevInstruction;
    action.run();
    myBuilder.prevInstruction = current;
  }

  private void acceptExpression(@NotNull GoExpression expression) {
    // Logical && and || go through visitExpression, which adds the node itself; any other
    // expression gets its children and then its node here, whatever the test-mode flag says.
    if (GoBooleanExpressionUtil.isLogicalBinaryExpr(expression)) {
      expression.accept(this);
    }
    else {
      expression.acceptChildren(this);
      addNode(new GoExpressionInstruction(myBuilder, expression));
    }
  }
}
