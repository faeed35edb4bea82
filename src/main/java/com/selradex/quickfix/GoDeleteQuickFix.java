/*
 * Deletes the problem's start element after checking that it matches an expected PSI class and,
 * optionally, a token type. The nested Fixes interface holds shared instances for statements,
 * comments, types, functions, punctuation and identifiers, each with its own lazily resolved
 * display name. applyFix performs the checks in order (class cast, validity, element type) and
 * deletes only when all of them pass.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoType;
import com.intellij.codeInspection.CommonQuickFixBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeleteQuickFix implements LocalQuickFix {
  /**
   * Interface fields are implicitly public static final, so each fix is one shared, stateless
   * instance used wherever that problem is reported.
   */
  public interface Fixes {
    GoDeleteQuickFix DELETE_GO_STATEMENT_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.go.statement")),
      GoGoStatement.class
    );
    GoDeleteQuickFix DELETE_DEFER_STATEMENT_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.statement")),
      GoDeferStatement.class
    );
    /**
     * The semicolon and comma fixes both accept any leaf; no token type is checked, so they rely
     * on the inspection to register them on the right token.
     */
    GoDeleteQuickFix DELETE_SEMICOLON_FIX = new GoDeleteQuickFix(
      () -> CommonQuickFixBundle.message("fix.remove.redundant", GoBundle.message("go.terms.semicolon")),
      LeafPsiElement.class
    );
    GoDeleteQuickFix DELETE_COMMENT_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.comment")),
      PsiComment.class
    );
    GoDeleteQuickFix DELETE_TYPE_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.type")),
      GoType.class
    );
    GoDeleteQuickFix DELETE_FUNCTION_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.function")),
      GoFunctionDeclaration.class
    );
    GoDeleteQuickFix DELETE_COMMA_FIX = new GoDeleteQuickFix(
      () -> CommonQuickFixBundle.message("fix.remove.redundant", GoBundle.message("go.terms.comma")),
      LeafPsiElement.class
    );
    GoDeleteQuickFix DELETE_REDUNDANT_INDEX_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.redundant.index.name"),
      GoCallExpr.class
    );
    /**
     * The token-type constructor is used here and for the import alias, so the class filter is
     * plain PsiElement and the type check does the filtering.
     */
    GoDeleteQuickFix DELETE_TRIPLE_DOT_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", "..."),
      GoTypes.TRIPLE_DOT
    );
    GoDeleteQuickFix DELETE_IMPORT_ALIAS_FIX = new GoDeleteQuickFix(
      () -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.import.alias")),
      GoTypes.IDENTIFIER
    );
  }

  /**
   * The name is a supplier so the bundle message is looked up only when the family name is
   * requested.
   */
  private final Supplier<@IntentionName String> myName;
  private final Class<? extends PsiElement> myClazz;
  /**
   * Null means no token-type check; the class filter alone decides.
   */
  private final IElementType myElementType;

  public GoDeleteQuickFix(@NotNull @Nls Supplier<@IntentionName String> name, @NotNull Class<? extends PsiElement> clazz) {
    myName = name;
    myClazz = clazz;
    myElementType = null;
  }
  
  /**
   * Any element passes the PsiElement cast, so applyFix rejects an element only when its node type
   * differs from elementType.
   */
  public GoDeleteQuickFix(@NotNull @Nls Supplier<@IntentionName String> name, @NotNull IElementType elementType) {
    myName = name;
    myClazz = PsiElement.class;
    myElementType = elementType;
  }
  
  @NotNull
  @Override
  public String getFamilyName() {
    return myName.get();
  }
  
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // tryCast yields null when the start element is missing or of another class, and the fix then
    // does nothing.
    PsiElement element = ObjectUtils.tryCast(descriptor.getStartElement(), myClazz);
    if (element == null || !element.isValid()) return;
    if (myElementType != null && element.getNode().getElementType() != myElementType) return;
    element.delete();
  }
}
