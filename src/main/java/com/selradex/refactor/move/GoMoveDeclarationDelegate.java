/*
 * Decides whether selected Go declarations can be moved and opens GoMoveDeclarationDialog for
 * them. isValidTarget accepts a selection only when it is non-empty, every element lies in the
 * same GoFile as the first, and each passes canBeMoved. Both doMove and tryToMove end in the
 * private doMove, which only shows the dialog. canBeMoved is shared by both entry points and holds
 * the rules for a single element.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMoveDeclarationDelegate extends MoveHandlerDelegate {
  @Override
  public boolean isValidTarget(@Nullable PsiElement targetElement, PsiElement[] sources) {
    // An empty selection is rejected before sources[0] is read, which would otherwise throw.
    if (sources.length < 1) {
      return false;
    }
    PsiFile sourcesFile = sources[0].getContainingFile();
    if (!(sourcesFile instanceof GoFile)) {
      return false;
    }

    // One element from another file, or one that cannot be moved, rejects the whole selection;
    // targetElement is not consulted.
    for (PsiElement element : sources) {
      if (sourcesFile != element.getContainingFile() || !canBeMoved(element)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // targetContainer and callback are unused here, so the destination is left to the dialog.
    doMove(Arrays.asList(elements), project);
  }

  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    if (canBeMoved(element)) {
      doMove(Collections.singleton(element), project);
      return true;
    }
    // False reports that this delegate did not handle the element.
    return false;
  }

  private static void doMove(@NotNull Collection<PsiElement> elements, @NotNull Project project) {
    new GoMoveDeclarationDialog(elements, project).show();
  }

  /**
   * A null element fails every instanceof test, so it returns false.
   */
  static boolean canBeMoved(@Nullable PsiElement element) {
    if (element instanceof GoTopLevelDeclaration
        || element instanceof GoTypeSpec
        || element instanceof GoVarSpec
        || element instanceof GoConstSpec
        || element instanceof GoVarDefinition
        || element instanceof GoConstDefinition
        ) {
      // Matching one of the six kinds is not enough; the element must also pass
      // GoPsiUtil.isTopLevelDeclaration.
      if (!(GoPsiUtil.isTopLevelDeclaration(element))) return false;
      PsiFile file = element.getContainingFile();
      // not in tree
      if (!(file instanceof GoFile) || file.getParent() == null) return false;
    }
    else {
      return false;
    }
    return true;
  }
}
