/*
 * Splits a grouped Go type, var or const declaration into two declarations at the spec under the
 * caret. `isAvailable` and `invoke` both use `findDeclarationAndSpecIndex`, which finds the
 * enclosing spec, its declaration and its position in that declaration. The action is offered only
 * when that spec is not the first one. `invoke` runs the iota check outside any write, then splits
 * and replaces the declaration inside one write action.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSplitDeclarationsIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return GoBundle.message("go.intention.split.declarations.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false because `invoke` must run the iota check before any change and opens its own
    // `WriteAction` afterwards.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole file is made writable, since the replacement affects the entire declaration rather
    // than just the caret's element.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    Pair<GoRefactorDeclarationsUtil.DeclarationInfo, Integer> pair = findDeclarationAndSpecIndex(element);
    // An index of 0 means the caret is on the first spec, which has nothing before it to split
    // from. An index of -1 means the spec was not found in the list.
    return pair != null && pair.second > 0;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<GoRefactorDeclarationsUtil.DeclarationInfo, Integer> pair = findDeclarationAndSpecIndex(element);
    // The check is repeated because the PSI may have changed since `isAvailable` ran.
    if (pair == null || pair.second <= 0) return;

    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = pair.first;
    int specIndex = pair.second;
    // Runs before the write action, so a cancelled split leaves the file untouched.
    if (GoRefactorDeclarationsUtil.cancelSplitDueToIotaInitializers(declarationInfo, specIndex, project)) {
      return;
    }

    WriteAction.run(() -> {
      // The predicate is true only for the spec just before the caret's spec. For example, with
      // the caret on index 2 it matches index 1.
      List<GoCommentsHolder<PsiElement>> newDeclarations = GoRefactorDeclarationsUtil.split(declarationInfo, i -> i == specIndex - 1);
      GoRefactorDeclarationsUtil.replace(editor, declarationInfo.originalElement, newDeclarations, 1);
    });
  }

  @Nullable
  private static Pair<GoRefactorDeclarationsUtil.DeclarationInfo, Integer> findDeclarationAndSpecIndex(@NotNull PsiElement context) {
    // Stopping at a statement or function literal keeps a caret inside a function body from
    // matching a declaration that encloses that function.
    PsiElement spec = PsiTreeUtil.getParentOfType(context, GoTypeSpec.class, GoVarOrConstSpec.class, GoStatement.class, GoFunctionLit.class);
    if (!(spec instanceof GoTypeSpec) && !(spec instanceof GoVarOrConstSpec)) return null;
    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(spec);
    // `indexOf` yields -1 when the spec is not among the declaration's specs, and callers reject
    // that through their > 0 test.
    return declarationInfo != null ? Pair.pair(declarationInfo, declarationInfo.specs.indexOf(spec)) : null;
  }
}
