/*
 * Adds an explicit alias to a Go import, using the name the package is currently known by, then
 * starts a rename on the new alias so the user can edit it in place. The import is found in one of
 * two ways: from a caret inside an import spec, or from an identifier whose reference resolves to
 * an imported package. Availability and invocation run the same two finders, in the same order and
 * with the same flag, so invoke acts whenever the action is offered. The finders take a flag that
 * also accepts already-aliased imports, and are package-visible.
 */
package com.selradex.intentions;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.GoPackage;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddImportAliasIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.add.import.alias.name");
  }
  
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Passing false drops import specs that already have an alias on the import-list path; the
    // reference path is tried only when that path yields nothing.
    return findPackageNameAndImportSpecInImportList(element, false) != null 
           || findPackageNameAndImportSpecViaReference(element, false) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<String, GoImportSpec> nameAndSpec = findPackageNameAndImportSpecInImportList(element, false);
    if (nameAndSpec != null) {
      // setName writes the found name as the alias and returns the element to rename; a spec
      // listed under the import-map key http gains the alias http.
      PsiElement newSpec = nameAndSpec.second.setName(nameAndSpec.getFirst());
      if (editor != null) {
        // Only the import-list path moves the caret, placing it on the new alias before the rename
        // starts.
        editor.getCaretModel().moveToOffset(newSpec.getTextOffset());
        // Applies postponed PSI operations to the document and unblocks it, so the rename that
        // follows can edit the document.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
      GoRefactoringUtil.runRenameRefactoring(project, newSpec);
      return;
    }
    // Reached when the caret is not inside an import spec, or that spec already has an alias.
    nameAndSpec = findPackageNameAndImportSpecViaReference(element, false);
    if (nameAndSpec != null) {
      PsiElement newSpec = nameAndSpec.second.setName(nameAndSpec.getFirst());
      if (editor != null) {
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
      GoRefactoringUtil.runRenameRefactoring(project, newSpec);
    }
  }

  @Nullable
  static Pair<String, GoImportSpec> findPackageNameAndImportSpecInImportList(@NotNull PsiElement element,
                                                                             boolean includeSpecsWithAlias) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return null;

    // Non-strict, so the element itself counts when it is an import spec.
    GoImportSpec spec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    if (spec != null) {
      // The package name is the import-map key whose collection holds this spec; a spec found in
      // no collection yields null.
      for (Map.Entry<String, Collection<GoImportSpec>> entry : file.getImportMap().entrySet()) {
        if (entry.getValue().contains(spec)) {
          return getPackageAndImportSpec(spec, entry.getKey(), includeSpecsWithAlias);
        }
      }
    }
    return null;
  }

  @Nullable
  static Pair<String, GoImportSpec> findPackageNameAndImportSpecViaReference(@NotNull PsiElement element,
                                                                             boolean includeSpecsWithAlias) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return null;

    // Only a raw identifier token qualifies, and only a parent that is a plain or type reference
    // expression gets resolved.
    if (element.getNode().getElementType() == GoTypes.IDENTIFIER) {
      PsiElement parent = element.getParent();
      GoReferenceExpressionBase referenceExpression = asReferenceExpression(parent);
      PsiElement resolve = referenceExpression != null ? referenceExpression.resolve() : null;
      // A reference that resolves directly to an import spec is returned as-is only when aliased
      // specs are allowed.
      if (resolve instanceof GoImportSpec && includeSpecsWithAlias) {
        return Pair.create(element.getText(), (GoImportSpec)resolve);
      }

      // Otherwise the first file import whose resolved packages contain the target package wins;
      // with the caret on fmt in fmt.Println this gives the pair of fmt and the spec importing
      // that package.
      GoPackage aPackage = GoPackageUtil.unwrapGoPackage(resolve);
      for (GoImportSpec spec : file.getImports()) {
        if (spec.resolve(ResolveState.initial()).contains(aPackage)) {
          return Pair.create(element.getText(), spec);
        }
      }
    }
    return null;
  }

  @Nullable
  static GoReferenceExpressionBase asReferenceExpression(@NotNull PsiElement element) {
    GoReferenceExpressionBase result = ObjectUtils.tryCast(element, GoReferenceExpression.class);
    return result != null ? result : ObjectUtils.tryCast(element, GoTypeReferenceExpression.class);
  }

  @Nullable
  private static Pair<String, GoImportSpec> getPackageAndImportSpec(@NotNull GoImportSpec spec,
                                                                    @NotNull String noAliasPackage,
                                                                    boolean includeSpecsWithAlias) {
    // An unaliased spec takes the import-map key as its name; an aliased one gives its alias, or
    // null when aliased specs are excluded.
    String alias = spec.getAlias();
    if (alias == null) {
      return Pair.create(noAliasPackage, spec);
    }
    else {
      return includeSpecsWithAlias ? Pair.create(alias, spec) : null;
    }
  }
}
