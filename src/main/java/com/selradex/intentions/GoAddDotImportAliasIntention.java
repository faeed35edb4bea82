/*
 * An intention that turns an existing import into a dot import. It is offered when the element
 * leads to an import spec that is not already a dot import, found first through the import list
 * and then through references. invoke gives an unaliased spec its package name, strips the
 * qualifier from every reference to that spec in the current file, and then replaces the spec with
 * one aliased ".". removeQualifier is public and static, so it can be called from outside this
 * class.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddDotImportAliasIntention extends GoBaseIntentionAction implements PriorityAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    // The displayed text is the same as the family name.
    return getFamilyName();
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return GoBundle.message("go.intention.add.dot.import.alias.name");
  }

  @Override
  @NotNull
  public Priority getPriority() {
    // LOW priority places this action below normal-priority intentions in the list.
    return Priority.LOW;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    // Elements outside a Go file never offer the intention.
    if (file == null) return false;
    Pair<String, GoImportSpec> spec = findImportSpec(element);
    // An import that is already a dot import is not offered again.
    return spec != null && !spec.second.isDot();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<String, GoImportSpec> packageAndSpec = findImportSpec(element);
    GoImportSpec spec = packageAndSpec != null ? packageAndSpec.second : null;
    // The lookup is repeated here, and nothing happens if no spec is found or it is already a dot
    // import.
    if (spec == null || spec.isDot()) return;

    // An unaliased spec whose package name is non-empty is named after that package before the
    // usages are searched.
    if (spec.getIdentifier() == null && StringUtil.isNotEmpty(packageAndSpec.first)) {
      spec.setName(packageAndSpec.first);
    }

    // The search is limited to the file containing the element, and each usage found has its
    // qualifier removed.
    for (PsiReference usage : GoReferencesSearch.search(spec, GlobalSearchScope.fileScope(element.getContainingFile())).findAll()) {
      removeQualifier(usage);
    }

    // The replacement keeps the same import path literal text and sets the alias to ".". It runs
    // last because the usage search above is keyed on the old spec.
    spec.replace(GoElementFactory.createImportSpec(spec.getContainingFile(), spec.getStringLiteral().getText(), "."));
  }

  public static void removeQualifier(@Nullable PsiReference usage) {
    // A null usage is ignored.
    if (usage == null) return;

    PsiElement element = usage.getElement();
    GoReferenceExpressionBase qualified = findQualifiedExpression(element);
    if (qualified != null) {
      String unqualifiedName = qualified.getIdentifier().getText();
      // For example, fmt.Println becomes Println; value references are rebuilt as reference
      // expressions and anything else as a type reference, so pkg.T used as a type becomes T.
      qualified.replace(qualified instanceof GoReferenceExpression
                        ? GoElementFactory.createReferenceExpression(element.getProject(), unqualifiedName)
                        : GoElementFactory.createTypeReferenceExpression(element.getProject(), unqualifiedName));
    }
  }

  @Nullable
  private static GoReferenceExpressionBase findQualifiedExpression(PsiElement qualifier) {
    // PsiReference can be placed somewhere inside GoReferenceExpression (e.g. for case `alias.alias.Elem`, if you look up for definition of the first `alias`,
    // usage of the second `alias` has reference to resolve into this import spec
    // So we can't just go to the containing GoReferenceExpression
    GoReferenceExpressionBase qualifiedExpression = ObjectUtils.tryCast(
      PsiTreeUtil.findFirstParent(qualifier, parent -> {
        // Each ancestor is converted through asReferenceExpression, and the first one whose
        // qualifier is this exact element, compared by identity, is chosen.
        GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(parent);
        return expression != null && expression.getQualifier() == qualifier;
      }), GoReferenceExpressionBase.class);
    // Null when no such ancestor exists.
    return qualifiedExpression;
  }

  @Nullable
  private static Pair<String, GoImportSpec> findImportSpec(@NotNull PsiElement element) {
    // The import list lookup is tried first and the reference-based lookup is used only if it
    // returns null; both are called with true.
    Pair<String, GoImportSpec> result = GoAddImportAliasIntention.findPackageNameAndImportSpecInImportList(element, true);
    return result != null ? result : GoAddImportAliasIntention.findPackageNameAndImportSpecViaReference(element, true);
  }
}
