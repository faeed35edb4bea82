/*
 * Offers and performs removal of the parentheses around a declaration group that holds exactly one
 * spec, rewriting it as a plain declaration. Both isAvailable and invoke resolve the declaration
 * at the element through GoRefactorDeclarationsUtil and apply the same single-spec test, so invoke
 * checks the condition again on the current tree. The lone spec is wrapped in a comments holder
 * and a new declaration is built from it. The original is then replaced while the editor's
 * vertical scroll position is kept.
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

public class GoRemoveDeclarationParensIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.remove.declaration.parens.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return super.isAvailable(project, editor, element)
           && isSingleDeclarationInParens(GoRefactorDeclarationsUtil.findDeclaration(element));
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoRefactorDeclarationsUtil.DeclarationInfo declaration = GoRefactorDeclarationsUtil.findDeclaration(element);
    if (!isSingleDeclarationInParens(declaration)) return;

    // Index 0 is the only spec, since the single-spec check just passed; the comments holder
    // carries that spec's comments into the new declaration.
    GoCommentsHolder<PsiElement> spec = GoCommentsHolder.create(declaration.specs.get(0));
    GoCommentsHolder<PsiElement> newDeclaration = GoRefactorDeclarationsUtil.createDeclaration(project, Collections.singletonList(spec), declaration);
    GoRefactoringUtil.withVerticalScrollingSaved(editor, () -> {
      List<PsiElement> newPieces = GoCommentsHolder.elementOnly(declaration.originalElement).replace(newDeclaration);
      // The replacement can yield several elements, and the caret moves to the text offset of the
      // first; an empty result leaves the caret where it was.
      if (!newPieces.isEmpty()) editor.getCaretModel().moveToOffset(newPieces.get(0).getTextOffset());
    });
  }

  @Contract("null -> false")
  private static boolean isSingleDeclarationInParens(@Nullable GoRefactorDeclarationsUtil.DeclarationInfo declaration) {
    // A null result from findDeclaration, an unparenthesized declaration, or a group with zero or
    // several specs all fail this test.
    return declaration != null && declaration.wrappedInParens && declaration.specs.size() == 1;
  }
}
