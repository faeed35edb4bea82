/*
 * Provides an intention that inverts a Go if/else by negating the condition and swapping the two
 * branches. isAvailable and invoke both find the statement through getParentIfStatement. Both
 * require a then-block, a condition, and an else branch that is either a block or an else-if.
 * invoke turns the branches into text, and invert builds a new statement from that text, replaces
 * the old one and reformats it.
 */
package com.selradex.intentions.ifstatement;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInvertIfIntention extends GoBaseIntentionAction {
  @NotNull
  @Override
  public String getText() {
    String familyName = getFamilyName();
    return familyName;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.invert.if.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoIfStatement ifStatement = getParentIfStatement(element);
    if (ifStatement == null) return false;
    GoBlock ifBlock = ifStatement.getBlock();
    GoElseStatement elseStatement = ifStatement.getElseStatement();
    // The else side must carry a block or an else-if, because its text becomes the body of the new
    // then-branch.
    return ifBlock != null 
           && elseStatement != null && (elseStatement.getBlock() != null || elseStatement.getIfStatement() != null)
           && ifStatement.getCondition() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoIfStatement ifStatement = getParentIfStatement(element);
    if (ifStatement == null) return;
    GoBlock ifBlock = ifStatement.getBlock();
    String elseBranch = elseBranchText(ifStatement.getElseStatement());
    if (ifBlock == null || elseBranch == null) return;
    GoExpression condition = ifStatement.getCondition();
    if (condition == null) return;

    invert(project, ifStatement, condition, ifBlock, elseBranch);
  }

  @Nullable
  private static GoIfStatement getParentIfStatement(@NotNull PsiElement element) {
    // The nearest statement or block wins; reaching a block first means the element lies directly
    // in a body, so nothing is offered.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoStatement.class, GoBlock.class);
    if (parent == null || parent instanceof GoBlock) return null;
    // When the nearest statement is not the if itself, its direct parent is tried. An example is
    // the init statement x := f() in if x := f(); x > 0.
    return parent instanceof GoIfStatement ? (GoIfStatement)parent 
                                           : ObjectUtils.tryCast(parent.getParent(), GoIfStatement.class);
  }

  private static void invert(@NotNull Project project, @NotNull GoIfStatement ifStatement, @NotNull GoExpression condition,
                             @NotNull GoBlock ifBlock, @NotNull String elseBranch) {
    GoStatement simpleStatement = ifStatement.getInitStatement();
    // The init statement is kept ahead of the negated condition, so its variables stay in scope in
    // both branches.
    String simpleStatementText = simpleStatement != null ? simpleStatement.getText() + "; " : "";
    GoExpression negated = GoBooleanExpressionUtil.negate(condition, false);
    String conditionText = simpleStatementText + negated.getText();
    List<GoStatement> ifBlockStatements = ifBlock.getStatementList();
    // a lone nested if in the then-branch becomes an else-if of the inverted statement
    if (ifBlockStatements.size() == 1 && ifBlockStatements.get(0) instanceof GoIfStatement) {
      // The nested if keeps its own else chain and is placed after the old else body, which is now
      // the then-branch.
      String newElseIfBranch = "else " + ifBlockStatements.get(0).getText();
      GoIfStatement inverted = GoElementFactory.createIfElseIfStatement(project, conditionText, elseBranch, newElseIfBranch);
      GoFormatterUtil.reformat(ifStatement.replace(inverted));
    }
    else {
      // blockText strips the braces, so the factory can wrap the old then-body as the new else
      // body.
      String ifBranch = blockText(ifBlock);
      GoIfStatement inverted = GoElementFactory.createIfStatement(project, conditionText, elseBranch, ifBranch);
      GoFormatterUtil.reformat(ifStatement.replace(inverted));
    }
  }

  @Nullable
  private static String elseBranchText(@Nullable GoElseStatement elseStatement) {
    if (elseStatement == null) return null;
    // For an else-if, the whole if statement becomes the new then-body.
    return elseStatement.getIfStatement() != null ? elseStatement.getIfStatement().getText() 
                                                  : blockText(elseStatement.getBlock());
  }
  
  @Contract("null -> null; !null -> !null")
  private static String blockText(GoBlock block) {
    if (block == null) return null;
    String text = block.getText();
    // Only one leading and one trailing brace are removed before trimming whitespace, so { a() }
    // gives a().
    return StringUtil.trim(StringUtil.trimEnd(StringUtil.trimStart(text, "{"), "}"));
  }
}
