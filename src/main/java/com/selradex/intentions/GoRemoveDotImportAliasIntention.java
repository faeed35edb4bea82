/*
 * Turns a dot import into an ordinary import and rewrites the references that used it as qualified
 * ones. invoke first finds the enclosing import spec and picks a qualifier through
 * getQualifierAndAlias. It then collects matching references through findUsages and rewrites each
 * as qualifier.identifier. Finally it either replaces the spec with an alias-free import or swaps
 * the dot for a generated alias and starts a rename on it. Both helpers are called before any
 * element is replaced, so they read the file with the dot import still in place.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReferenceBase;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.find.FindBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes import alias '.', replacing usages of this import alias (that are not shadowed) with corresponding usages with explicit package
 * qualifier.
 */
public class GoRemoveDotImportAliasIntention extends GoBaseIntentionAction {
  /**
   * The menu text is the same localized string as the family name.
   */
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    //noinspection ConstantConditions
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.remove.dot.import.alias.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The lookup is non-strict, so the caret element may itself be the import spec; the action is
    // offered only when that spec carries the dot alias.
    GoImportSpec importSpec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    return importSpec != null && importSpec.isDot();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoImportSpec importSpec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    // The dot element is kept because the alias branch below deletes it.
    PsiElement dot = importSpec != null ? importSpec.getDot() : null;
    if (importSpec == null || dot == null) {
      return;
    }

    // first is the qualifier written into every rewritten reference. second is non-null only when
    // that qualifier had to be changed to avoid a clash, which means the import must then carry it
    // as an explicit alias.
    Pair<String, String> qualifierAndAlias = getQualifierAndAlias(importSpec);
    if (qualifierAndAlias == null) {
      return;
    }
    String qualifier = qualifierAndAlias.first;

    // A null collection ends the action before any element is touched.
    Collection<PsiElement> validReferences = findUsages(importSpec);
    if (validReferences == null) {
      return;
    }
    for (PsiElement validReference : validReferences) {
      GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(validReference);
      if (expression != null) {
        // For example, qualifier fmt and identifier Println give the text fmt.Println.
        String newReferenceName = qualifier + "." + expression.getIdentifier().getText();
        // The replacement keeps the kind of the original node: plain reference expressions become
        // reference expressions, and anything else is rebuilt as a type reference.
        expression.replace(expression instanceof GoReferenceExpression
                           ? GoElementFactory.createReferenceExpression(element.getProject(), newReferenceName)
                           : GoElementFactory.createTypeReferenceExpression(element.getProject(), newReferenceName));
      }
    }

    String alias = qualifierAndAlias.second;
    // The dot is deleted before setName inserts the alias, so the spec ends up with the generated
    // name in its place.
    if (alias != null) {
      dot.delete();
      PsiElement identifier = importSpec.setName(alias);
      // The caret is moved onto the new alias, and postponed PSI changes are flushed into the
      // document, before the rename refactoring starts on that identifier.
      editor.getCaretModel().moveToOffset(identifier.getTextOffset());
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      GoRefactoringUtil.runRenameRefactoring(project, identifier);
    }
    else {
      // When the package's own qualifier is free, the spec is rebuilt from its path literal with
      // no alias.
      importSpec.replace(GoElementFactory.createImportSpec(element.getContainingFile(), importSpec.getStringLiteral().getText(), null));
    }
  }

  @Nullable
  private static Pair<String, String> getQualifierAndAlias(@NotNull GoImportSpec importSpec) {
    // The first qualifier the file would use for the resolved package is the starting name;
    // without one the intention does nothing.
    String localQualifier = ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(
      importSpec.resolve(ResolveState.initial()), importSpec.getPath()));
    if (localQualifier == null) {
      return null;
    }

    // The name is made unique against the keys of the file's import map.
    String qualifier = UniqueNameGenerator.generateUniqueName(localQualifier, importSpec.getContainingFile().getImportMap().keySet());
    // The alias slot is null when no renaming was needed, which selects the alias-free branch in
    // invoke.
    return Pair.create(qualifier, qualifier.equals(localQualifier) ? null : qualifier);
  }

  @Nullable
  private static Collection<PsiElement> findUsages(@NotNull GoImportSpec importSpec) {
    // The recorded users of this import are stored as user data on the spec; when none are
    // recorded, nothing is rewritten but the import is still converted.
    Set<PsiElement> usages = importSpec.getUserData(GoReferenceBase.IMPORT_USERS);
    if (usages == null) {
      return Collections.emptyList();
    }
    // The search runs under a cancellable modal progress inside a read action. It first resolves
    // every recorded user to its target, then walks all elements of the file and keeps each
    // reference expression that resolves to one of those targets. This also catches occurrences
    // that were not among the recorded users.
    return ProgressManager.getInstance().runProcessWithProgressSynchronously((ThrowableComputable<List<PsiElement>, RuntimeException>)() -> {
        return ApplicationManager.getApplication().runReadAction((Computable<List<PsiElement>>)() -> {
          Set<PsiElement> resolves = new HashSet<>();
          for (PsiElement usage : usages) {
            ProgressManager.checkCanceled();
            GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(usage);
            if (expression != null) {
              resolves.add(expression.getReference().resolve());
            }
          }
          return SyntaxTraverser.psiTraverser(importSpec.getContainingFile()).traverse()
            .filter(e -> {
              ProgressManager.checkCanceled();
              GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(e);
              return expression != null &&
                     resolves.contains(expression.getReference().resolve());
            })
            .toList();
        });
      },
      FindBundle.message("find.usages.progress.title"), true, importSpec.getProject());
  }
}
