/*
 * Offers a "merge declaration up" action when the caret is inside a type, var or const
 * declaration. It is offered only if the nearest preceding sibling that is not whitespace, a
 * comment or a semicolon is a declaration of the same class. isAvailable and invoke both run the
 * same backward sibling search, and invoke passes the pair to mergeDeclarations. The platform does
 * not open a write action around invoke, and the whole file is the element made writable.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.mergeDeclarations;

public class GoMergeDeclarationUpIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.merge.declaration.up.name");
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    // The action is available exactly when invoke would find a pair to merge.
    List<PsiElement> declarations = findDeclarations(element);
    return !declarations.isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    List<PsiElement> declarations = findDeclarations(element);
    // The lookup is repeated here instead of relying on the earlier availability check; an empty
    // result leaves the code unchanged.
    if (declarations.isEmpty()) return;

    mergeDeclarations(project, editor, declarations);
  }

  @NotNull
  private static List<PsiElement> findDeclarations(@NotNull PsiElement context) {
    // GoStatement and GoFunctionLit stop the climb. A caret inside some other statement, or inside
    // a function literal within a declaration, never reaches an outer declaration.
    PsiElement rawDeclaration = PsiTreeUtil
      .getParentOfType(context, GoTypeDeclaration.class, GoVarOrConstDeclaration.class, GoStatement.class, GoFunctionLit.class);
    if (rawDeclaration instanceof GoTypeDeclaration || rawDeclaration instanceof GoVarOrConstDeclaration) {
      // Matching uses the runtime class, so a type declaration only pairs with a type declaration,
      // and so on.
      Class<? extends PsiElement> declarationClass = rawDeclaration.getClass();

      // Local declarations are wrapped in statements, so siblings are compared at the statement level
      PsiElement parent = rawDeclaration.getParent();
      boolean isTopLevel = !(parent instanceof GoStatement);

      PsiElement declaration = isTopLevel ? rawDeclaration : parent;
      for (PsiElement prev = declaration.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
        // For local declarations the siblings are statements, so the declaration held by each
        // statement is extracted before comparing.
        PsiElement prevDeclaration = isTopLevel ? prev : GoRefactorDeclarationsUtil.findDeclarationIfStatement(prev);
        if (!declarationClass.isInstance(prevDeclaration)) {
          // Any real code in between ends the search. For example, `var a int` followed by `var b
          // int` yields the pair, but an `x := 1` between them yields nothing.
          if (!isWhiteSpaceOrCommentOrSemicolon(prev)) return Collections.emptyList();
          continue;
        }

        // The earlier declaration comes first; for local declarations both entries are the
        // wrapping statements.
        return Arrays.asList(prev, declaration);
      }
    }
    return Collections.emptyList();
  }
}
