/*
 * Turns a declaration that holds exactly one spec and no parentheses into a new declaration built
 * around that spec, replacing the original in the file. Both isAvailable and invoke locate the
 * declaration through GoRefactorDeclarationsUtil.findDeclaration and apply the same single-spec
 * test, so the action only runs on what it was offered for.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.refactor.util.GoCommentsHolder;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddDeclarationParensIntention extends GoBaseIntentionAction {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.add.declaration.parens.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The base-class check runs first, so the declaration lookup is skipped when that check
    // already fails.
    if (!super.isAvailable(project, editor, element)) return false;
    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    return isSingleDeclarationWithNoParens(declarationInfo);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    // Repeats the availability test because invoke looks the declaration up again; on a mismatch
    // it returns without changing anything.
    if (!isSingleDeclarationWithNoParens(declarationInfo)) return;

    // The single spec is paired with the original declaration element, and the new declaration is
    // built from that one-item list with the final flag set to true.
    GoCommentsHolder<PsiElement> newSpec = GoCommentsHolder.create(declarationInfo.specs.get(0), declarationInfo.originalElement);
    GoCommentsHolder<PsiElement> newDeclaration = GoRefactorDeclarationsUtil.createDeclaration(project, Collections.singletonList(newSpec), declarationInfo, true);

    // The replacement runs while vertical scrolling is saved. The caret then moves to the text
    // offset of the first element the replace returns; an empty result leaves the caret where it
    // was.
    GoRefactoringUtil.withVerticalScrollingSaved(editor, () -> {
      List<PsiElement> newElements = GoCommentsHolder.create(declarationInfo.originalElement).replace(newDeclaration);
      if (!newElements.isEmpty()) {
        editor.getCaretModel().moveToOffset(newElements.get(0).getTextOffset());
      }
    });
  }
  
  @Contract("null -> false")
  private static boolean isSingleDeclarationWithNoParens(@Nullable GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo) {
    // Null means no declaration was found at the caret; two or more specs, or an existing
    // parenthesized group, also yield false.
    return declarationInfo != null && !declarationInfo.wrappedInParens && declarationInfo.specs.size() == 1;
  }
}
