/*
 * Moves one variable of a var spec out into its own declaration of the form name plus type,
 * dropping its initial value. The start element is the assigned expression. invoke pairs it with
 * its variable, extractVar works out the name and type text, and extract rewrites the tree.
 * extract picks one of three shapes: a parenthesised var group, a spec with a single variable, or
 * a spec with several variables. Afterwards the caret sits at the end of the new code.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HighPriorityAction puts this fix near the top of the list.
 */
public class GoExtractEmptySliceToVarDeclarationQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements HighPriorityAction {
  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.extract.empty.slice.to.var.declaration.name");
  }

  public GoExtractEmptySliceToVarDeclarationQuickFix(@NotNull PsiElement element) {
    super(element);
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
    // The element may have been edited since the problem was reported, so a stale or
    // non-expression element is ignored.
    if (!(startElement instanceof GoExpression) || !startElement.isValid()) return;
    GoExpression assignedExpr = (GoExpression)startElement;

    // Only an expression whose direct parent is a var spec is handled. Nested expressions fall out
    // here.
    GoVarSpec varSpec = ObjectUtils.tryCast(assignedExpr.getParent(), GoVarSpec.class);
    if (varSpec == null) return;

    List<GoExpression> assignedExprs = varSpec.getRightExpressionsList();
    List<GoVarDefinition> targetDefs = varSpec.getVarDefinitionList();

    // The expression is matched to the definition in the same position. In `a, xs := 1, []int{}`,
    // the expression `[]int{}` maps to `xs`.
    GoVarDefinition targetDef = GoPsiUtil.getCorrespondingLeftExpr(assignedExpr, assignedExprs, targetDefs);
    if (targetDef == null) return;

    extractVar(project, editor, varSpec, targetDef, assignedExpr);
  }

  private static void extractVar(@NotNull Project project,
                                 @Nullable Editor editor,
                                 @NotNull GoVarSpec varSpec,
                                 @NotNull GoVarDefinition targetDef,
                                 @NotNull GoExpression assignedExpr) {
    String varNameText = targetDef.getName();
    GoType type = assignedExpr.getGoType(null);
    String typeText = type != null ? type.getText() : null;
    // Both a name and a printable type are needed to build the new declaration. A blank name or an
    // unresolved type aborts the fix with nothing changed.
    if (StringUtil.isEmpty(varNameText) || StringUtil.isEmpty(typeText)) return;

    PsiElement extracted = extract(project, varSpec, targetDef, varNameText, typeText);
    if (editor != null && extracted != null) {
      editor.getCaretModel().moveToOffset(extracted.getTextRange().getEndOffset());
    }
  }

  @Nullable
  private static PsiElement extract(@NotNull Project project,
                                    @NotNull GoVarSpec varSpec,
                                    @NotNull GoVarDefinition targetDef,
                                    @NotNull String varNameText,
                                    @NotNull String typeText) {
    // This is a non-strict search, so a spec that is itself one of these declaration types counts
    // as its own enclosing declaration.
    PsiElement enclosingDecl = PsiTreeUtil.getNonStrictParentOfType(varSpec, GoVarDeclaration.class, GoShortVarDeclaration.class);
    if (enclosingDecl == null) return null;

    // In a parenthesised group, a new `name type` spec is added relative to the old spec. The
    // variable is then removed from the old spec, and the group stays one declaration.
    if (enclosingDecl instanceof GoVarDeclaration && ((GoVarDeclaration)enclosingDecl).getLparen() != null) {
      // Multi var declaration, `var (...)`
      PsiElement newSpec = ((GoVarDeclaration)enclosingDecl).addSpec(varNameText, typeText, null, varSpec);
      varSpec.deleteDefinition(targetDef);
      return newSpec;
    }

    // Single var spec declaration, `var x T = ...` or short var declaration
    PsiElement newDecl = GoElementFactory.createVarDeclaration(project, varNameText + " " + typeText);
    GoStatement newDeclarationStatement = ObjectUtils.tryCast(newDecl.getParent(), GoStatement.class);
    // The statement wrapper is required because statement-level insertion below uses
    // newDeclarationStatement, not newDecl.
    LOG.assertTrue(newDeclarationStatement != null, "Create declaration is not in statement: " + newDecl.getText());

    // The spec counts as single only with exactly one variable and one expression, as in `xs :=
    // []int{}`. In that case the whole declaration is replaced, not split.
    boolean isSingleVarSpec = varSpec.getVarDefinitionList().size() == 1 && varSpec.getVarDefinitionList().size() == varSpec.getExpressionList().size();
    
    PsiElement parent = enclosingDecl.getParent();
    if (isSingleVarSpec) {
      // When the declaration is wrapped in a statement, the whole statement is swapped, so no
      // empty wrapper is left behind.
      return parent instanceof GoStatement ? parent.replace(newDeclarationStatement) : enclosingDecl.replace(newDecl);
    }
    else if (parent != null) {
      // With several variables, the new declaration goes just before the old one. The old one
      // still holds the other variables and is then trimmed.
      PsiElement toReturn = parent instanceof GoStatement
                            ? parent.getParent().addBefore(newDeclarationStatement, parent)
                            : parent.addBefore(newDecl, enclosingDecl);
      varSpec.deleteDefinition(targetDef);
      // After the removal, a short declaration may no longer introduce any new variable.
      if (enclosingDecl instanceof GoShortVarDeclaration) {
        replaceWithAssignmentIfNeeded((GoShortVarDeclaration) enclosingDecl);
      }
      return toReturn;
    }
    // A declaration with no parent cannot take a sibling, so nothing is changed.
    return null;
  }

  /**
   * Go rejects `:=` when no name on the left is new. In that case the `:=` token is swapped for an
   * `=` leaf inserted before it, which turns the statement into a plain assignment.
   */
  private static void replaceWithAssignmentIfNeeded(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    List<GoVarDefinition> defs = shortVarDeclaration.getVarDefinitionList();
    if (GoInspectionUtil.hasNoNewVariables(defs)) {
      PsiElement varAssign = shortVarDeclaration.getVarAssign();
      ASTNode parentNode = varAssign.getParent() != null ? varAssign.getParent().getNode() : null;
      if (parentNode == null) return;
      parentNode.addLeaf(GoTypes.ASSIGN, "=", varAssign.getNode());
      varAssign.delete();
    }
  }
}
