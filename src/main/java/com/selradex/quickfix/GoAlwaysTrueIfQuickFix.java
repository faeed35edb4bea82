/*
 * Quick fix that rewrites a Go if statement whose condition is always true so that only its init
 * statement and body remain, dropping any else branch. invoke finds the if from the condition
 * expression. handleAlwaysTrueBranch then lifts those statements into the enclosing block. When
 * the if is itself an else-if, it wraps them in a new else that replaces the enclosing one.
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

public class GoAlwaysTrueIfQuickFix extends GoSimplifyIfStatementQuickFixBase implements HighPriorityAction {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.always.true.if.name");
  }

  public GoAlwaysTrueIfQuickFix(@NotNull PsiElement ifCondition) {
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
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    if (!startElement.isValid()) return;
    GoIfStatement ifStatement = ObjectUtils.doIfCast(startElement, GoExpression.class, GoPsiUtil::getParentIfStatement);
    if (ifStatement == null) return;
    handleAlwaysTrueBranch(ifStatement, project, editor);
  }

  private static void handleAlwaysTrueBranch(@NotNull GoIfStatement ifStatement, @NotNull Project project, @Nullable Editor editor) {
    PsiElement parent = ifStatement.getParent();
    if (parent == null) return;
    GoStatement simpleStatement = ifStatement.getInitStatement();
    // Statements of the then-block; the if's own else takes no part in either rewrite.
    List<GoStatement> blockStatements = blockStatements(ifStatement);
    boolean currentBranchIsUsualIf = !(parent instanceof GoElseStatement);
    if (currentBranchIsUsualIf) {
      // createMaybeSingletonList gives an empty list for a null init, so `if x := f(); true
      // {g(x)}` becomes `x := f(); g(x)` and `if true {g()}` becomes just `g()`.
      List<GoStatement> allStatements = ContainerUtil.concat(ContainerUtil.createMaybeSingletonList(simpleStatement), blockStatements);
      if (!GoSimplifyIfStatementUtil.prepareToExtractToOuterBlock(allStatements)) {
        handleExtractionError(project, editor, ifStatement);
        return;
      }
      replace(parent, ifStatement, allStatements, project, editor);
    }
    else {
      // Without an init statement the body statements go into the new else without this check.
      if (simpleStatement != null && !GoSimplifyIfStatementUtil.prepareToEmbedIntoBlock(simpleStatement, blockStatements)) {
        handleExtractionError(project, editor, ifStatement);
        return;
      }

      List<GoStatement> allStatements = ContainerUtil.concat(ContainerUtil.createMaybeSingletonList(simpleStatement), blockStatements);
      // A null result means the else could not be built; an error is shown and nothing is
      // replaced.
      GoElseStatement newElse = createElseStatement(project, allStatements);
      if (newElse == null) {
        handleElseCreationError(project, editor, ifStatement);
        return;
      }
      // The enclosing else is replaced in the grandparent, turning `else if true {B}` into `else
      // {B}`.
      replace(parent.getParent(), parent, new SmartList<>(newElse), project, editor);
    }
  }
}
