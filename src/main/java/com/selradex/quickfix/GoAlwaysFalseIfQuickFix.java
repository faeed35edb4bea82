/*
 * Quick fix that rewrites a Go if statement whose condition is always false so that only the code
 * that can still run remains. invoke finds the if from the condition expression, then
 * handleAlwaysFalseBranch splits on whether the if has an init statement. Each handler also checks
 * whether the if itself sits in an else position. A top-level if is replaced in its parent by its
 * else body, the next if of an else-if chain, or only its init statement. An if in else position
 * replaces the enclosing else instead. GoSimplifyIfStatementUtil checks statements before a
 * replacement, and a failed check reports an error and leaves the tree unchanged.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAlwaysFalseIfQuickFix extends GoSimplifyIfStatementQuickFixBase implements HighPriorityAction {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.always.false.if.name");
  }

  public GoAlwaysFalseIfQuickFix(@NotNull PsiElement ifCondition) {
    super(ifCondition);
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Stops when the PSI element is no longer valid by the time the fix runs.
    if (!startElement.isValid()) return;
    // Only a GoExpression start element is mapped to its enclosing if; anything else yields null
    // and the fix does nothing.
    GoIfStatement ifStatement = ObjectUtils.doIfCast(startElement, GoExpression.class, GoPsiUtil::getParentIfStatement);
    if (ifStatement == null) return;
    handleAlwaysFalseBranch(ifStatement, project, editor);
  }

  private static void handleAlwaysFalseBranch(@NotNull GoIfStatement ifStatement, @NotNull Project project, @Nullable Editor editor) {
    PsiElement parent = ifStatement.getParent();
    if (parent == null) return;
    GoElseStatement elseStatement = ifStatement.getElseStatement();
    GoStatement simpleStatement = ifStatement.getInitStatement();
    // Every rewrite in the second handler keeps the init statement, so its presence selects the
    // handler.
    if (simpleStatement == null) {
      handleFalseBranchWithNoSimpleStatement(ifStatement, parent, elseStatement, project, editor);
    }
    else {
      handleFalseBranchWithSimpleStatement(ifStatement, parent, elseStatement, simpleStatement, project, editor);
    }
  }

  private static void handleFalseBranchWithNoSimpleStatement(@NotNull GoIfStatement ifStatement,
                                                             @NotNull PsiElement parent,
                                                             @Nullable GoElseStatement elseStatement,
                                                             @NotNull Project project,
                                                             @Nullable Editor editor) {
    // A GoElseStatement parent means this if is the else-if of another if, so the edit applies to
    // that else rather than to this if alone.
    boolean currentBranchIsUsualIf = !(parent instanceof GoElseStatement);
    GoIfStatement nextIfStatement = elseStatement != null ? elseStatement.getIfStatement() : null;
    if (currentBranchIsUsualIf) {
      if (elseStatement == null) {
        // With no else the whole statement is dead code, so the if is removed entirely.
        ifStatement.delete();
      }
      else if (nextIfStatement == null) {
        List<GoStatement> statements = blockStatements(elseStatement);
        // The else body is lifted into the enclosing block; a failed check reports through
        // handleExtractionError before any PSI change.
        if (!GoSimplifyIfStatementUtil.prepareToExtractToOuterBlock(statements)) {
          handleExtractionError(project, editor, ifStatement);
          return;
        }
        replace(parent, ifStatement, statements, project, editor);
      }
      else {
        // For `if false {} else if c {}` only the `if c {}` chain remains in place of the outer
        // if.
        replace(parent, ifStatement, new SmartList<>(nextIfStatement), project, editor);
      }
    }
    else {
      if (elseStatement == null) {
        // Deleting the enclosing else drops this dead branch together with the else that led to
        // it.
        parent.delete();
      }
      else {
        // The enclosing else is swapped for this if's own else, so `else if false {} else {B}`
        // becomes `else {B}`.
        replace(parent.getParent(), parent, new SmartList<>(elseStatement), project, editor);
      }
    }
  }

  private static void handleFalseBranchWithSimpleStatement(@NotNull GoIfStatement ifStatement,
                                                           @NotNull PsiElement parent,
                                                           @Nullable GoElseStatement elseStatement,
                                                           @NotNull GoStatement simpleStatement,
                                                           @NotNull Project project,
                                                           @Nullable Editor editor) {
    boolean currentBranchIsUsualIf = !(parent instanceof GoElseStatement);
    GoIfStatement nextIfStatement = elseStatement != null ? elseStatement.getIfStatement() : null;
    if (currentBranchIsUsualIf) {
      if (elseStatement == null) {
        // Only the init statement survives, e.g. `if x := f(); false {}` becomes `x := f()`, so it
        // alone is checked for extraction.
        if (!GoSimplifyIfStatementUtil.prepareToExtractToOuterBlock(simpleStatement)) {
          handleExtractionError(project, editor, ifStatement);
          return;
        }
        replace(parent, ifStatement, new SmartList<>(simpleStatement), project, editor);
      }
      else if (nextIfStatement == null) {
        // The init statement goes first and the else body follows, keeping source order.
        List<GoStatement> replacement = ContainerUtil.prepend(blockStatements(elseStatement), simpleStatement);
        if (!GoSimplifyIfStatementUtil.prepareToExtractToOuterBlock(replacement)) {
          handleExtractionError(project, editor, ifStatement);
          return;
        }
        replace(parent, ifStatement, replacement, project, editor);
      }
      else {
        if (!GoSimplifyIfStatementUtil.prepareToExtractToOuterBlock(simpleStatement)) {
          handleExtractionError(project, editor, ifStatement);
          return;
        }
        // The init still runs before the remaining else-if chain, as it did before the rewrite.
        replace(parent, ifStatement, new SmartList<>(simpleStatement, nextIfStatement), project, editor);
      }
    }
    else {
      // In else position the statements cannot go into the outer block, so they are wrapped in a
      // new else block that replaces the enclosing else.
      List<GoStatement> replacement;
      if (elseStatement == null) {
        replacement = new SmartList<>(simpleStatement);
      }
      else if (nextIfStatement == null) {
        List<GoStatement> blockStatements = blockStatements(elseStatement);
        // The init is checked together with the block statements it will now share a block with.
        if (!GoSimplifyIfStatementUtil.prepareToEmbedIntoBlock(simpleStatement, blockStatements)) {
          handleExtractionError(project, editor, ifStatement);
          return;
        }
        replacement = ContainerUtil.prepend(blockStatements, simpleStatement);
      }
      else {
        replacement = new SmartList<>(simpleStatement, nextIfStatement);
      }
      // A null result means the else could not be built; an error is shown and the tree stays as
      // it is.
      GoElseStatement newElse = createElseStatement(project, replacement);
      if (newElse == null) {
        handleElseCreationError(project, editor, ifStatement);
        return;
      }
      replace(parent.getParent(), parent, new SmartList<>(newElse), project, editor);
    }
  }
}
