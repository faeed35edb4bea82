/*
 * Splits a parenthesized declaration group into one separate declaration per spec. Availability
 * and invoke share the same test, which needs more than two specs, so a group of exactly two does
 * not qualify. The action starts outside a write action, which lets the iota check end it before
 * anything changes. Only the split and the replacement are then wrapped in WriteAction.run.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSplitAllDeclarationsIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.split.all.declarations.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps the iota check in invoke outside a write action; the tree change is
    // wrapped in its own write action below.
    return false;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // Because invoke does not start inside a write action, the whole file is named as the element
    // to make writable up front.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return super.isAvailable(project, editor, element)
           && isManyDeclarationsInParens(GoRefactorDeclarationsUtil.findDeclaration(element));
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoRefactorDeclarationsUtil.DeclarationInfo declaration = GoRefactorDeclarationsUtil.findDeclaration(element);
    if (!isManyDeclarationsInParens(declaration)) return;
    // When the group's initializers involve iota, this can end the action before any change is
    // made.
    if (GoRefactorDeclarationsUtil.cancelSplitDueToIotaInitializers(declaration, 1, project)) return;

    WriteAction.run(() -> {
      // The predicate accepts every spec, so each spec becomes its own declaration.
      List<GoCommentsHolder<PsiElement>> newDeclarations = GoRefactorDeclarationsUtil.split(declaration, __ -> true);
      GoRefactorDeclarationsUtil.replace(editor, declaration.originalElement, newDeclarations, 0);
    });
  }

  @Contract("null -> false")
  private static boolean isManyDeclarationsInParens(@Nullable GoRefactorDeclarationsUtil.DeclarationInfo declaration) {
    // Example: a group of three specs passes, while a group of one or two does not.
    return declaration != null && declaration.wrappedInParens && declaration.specs.size() > 2;
  }
}
