/*
 * Turns a Go short variable declaration (`:=`) into a `var` declaration. Both isAvailable and
 * invoke first call findDefinitionAndDeclaration, which finds the chosen definition and its
 * enclosing short declaration from the caret element. They then rely on helpers of
 * GoConvertToShortVarDeclarationIntention. When isMultiValue holds, the whole declaration is
 * rewritten from the text around its assignment token. Otherwise the one chosen definition is
 * moved out with its own initializer.
 */
package com.selradex.intentions;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConvertToVarDeclarationIntention extends GoBaseIntentionAction {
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
    return GoBundle.message("go.intention.convert.to.var.declaration.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<GoVarDefinition, GoShortVarDeclaration> pair = findDefinitionAndDeclaration(element);
    if (pair == null) return false;
    GoShortVarDeclaration declaration = pair.second;
    // Offered only inside a block, as isInBlock decides. The chosen name also needs an initializer
    // at the same position in the expression list, unless isMultiValue holds. For example, with
    // `a, b := 1, 2` and the caret on b, the index is 1 and the initializer is `2`.
    if (GoConvertToShortVarDeclarationIntention.isInBlock(declaration)) {
      int index = declaration.getDefinitionList().indexOf(pair.first);
      return GoPsiUtil.getByIndex(declaration.getExpressionList(), index) != null ||
             GoConvertToShortVarDeclarationIntention.isMultiValue(declaration);
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<GoVarDefinition, GoShortVarDeclaration> pair = findDefinitionAndDeclaration(element);
    if (pair == null) return;
    GoVarDefinition definition = pair.first;
    GoShortVarDeclaration declaration = pair.second;

    // The text before and after the assignment token becomes the left and right side of "=" in a
    // new var declaration. That declaration replaces the old one and is then reformatted.
    if (GoConvertToShortVarDeclarationIntention.isMultiValue(declaration)) {
      PsiElement varAssign = declaration.getVarAssign();
      Pair<String, String> split = GoConvertToShortVarDeclarationIntention.splitSiblings(varAssign);
      GoVarDeclaration replacement = GoElementFactory.createVarDeclaration(project, split.first + " = " + split.second);
      GoFormatterUtil.reformat(declaration.replace(replacement));
    }
    else {
      int index = declaration != null ? declaration.getDefinitionList().indexOf(definition) : -1;
      GoExpression initializer = declaration != null ? GoPsiUtil.getByIndex(declaration.getExpressionList(), index) : null;
      PsiElement statement = declaration != null ? declaration.getParent() : null;
      PsiElement block = statement != null ? statement.getParent() : null;
      // Nothing changes when no expression sits at the definition's index, or when the statement
      // has no parent.
      if (initializer == null || block == null) return;

      // The lambda builds the new statement's text: variable x with value 1 gives "var x = 1".
      GoConvertToShortVarDeclarationIntention.moveDefinitionBefore(editor, declaration, definition, initializer, statement,
                                                                   (variable, value) -> "var " + variable + " = " + value);
    }
  }

  @Nullable
  private static Pair<GoVarDefinition, GoShortVarDeclaration> findDefinitionAndDeclaration(@NotNull PsiElement context) {
    // With the caret inside a name, that definition is used, paired with its enclosing short
    // declaration; if there is none, the result is null.
    GoVarDefinition definition = PsiTreeUtil.getParentOfType(context, GoVarDefinition.class);
    if (definition != null) {
      GoShortVarDeclaration shortVarDeclaration = PsiTreeUtil.getParentOfType(definition, GoShortVarDeclaration.class);
      return shortVarDeclaration != null ? Pair.pair(definition, shortVarDeclaration) : null;
    }
    // The upward search stops at a function literal, so a declaration outside the literal is never
    // picked; tryCast gives null when the literal is reached first.
    PsiElement decl = PsiTreeUtil.getParentOfType(context, GoShortVarDeclaration.class, GoFunctionLit.class);
    GoShortVarDeclaration shortVarDeclaration = ObjectUtils.tryCast(decl, GoShortVarDeclaration.class);
    if (shortVarDeclaration == null) return null;
    List<GoVarDefinition> definitions = shortVarDeclaration.getDefinitionList();
    // With several names and no multi-value form, the target is ambiguous, so null is returned;
    // otherwise the first definition stands for the declaration.
    return definitions.size() == 1 || GoConvertToShortVarDeclarationIntention.isMultiValue(shortVarDeclaration)
           ? Pair.pair(definitions.get(0), shortVarDeclaration)
           : null;
  }
}
