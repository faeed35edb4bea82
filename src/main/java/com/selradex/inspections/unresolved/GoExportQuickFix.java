/*
 * Offers to rename an unexported Go declaration to its capitalized form so that a reference can
 * use it, for example "count" to "Count". isAvailable checks that the reference resolves, that the
 * target is not public and is writable, and that the new name is a valid identifier. invoke
 * repeats the resolve and name checks, then runs a RenameProcessor. When the target is unexported
 * and comes from another package, that processor also adds the usages found in the current file.
 */
package com.selradex.inspections.unresolved;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExportQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Only used to fill in the message returned by getText.
   */
  @NotNull private final String refType;

  public GoExportQuickFix(@NotNull GoReferenceExpressionBase reference, @NotNull String refType) {
    super(reference);
    this.refType = refType;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke runs a RenameProcessor directly, so the fix is not wrapped in a write action.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is the element to be made writable.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement element,
                             @NotNull PsiElement __) {
    GoReferenceExpressionBase reference = ObjectUtils.tryCast(element, GoReferenceExpressionBase.class);
    if (reference == null) return false;
    GoNamedElement namedElement = ObjectUtils.tryCast(reference.resolve(), GoNamedElement.class);
    // A declaration that is already public is not offered, so the fix only applies to names that
    // capitalizing actually changes into exported form.
    if (namedElement == null || namedElement.isPublic() || !isWriteable(project, namedElement)) return false;
    String name = namedElement.getName();
    if (name == null) return false;
    String newName = StringUtil.capitalize(name);
    // StringUtil.capitalize only uppercases the first character, so the result is checked again as
    // an identifier before the fix is offered.
    return GoNamesValidator.INSTANCE.isIdentifier(newName, null);
  }

  /**
   * Elements in the project always pass. A physical element outside it needs a virtual file with
   * non-project write access. Any element outside the project must also report isWritable.
   */
  private static boolean isWriteable(@NotNull Project project, @NotNull PsiElement element) {
    if (!PsiManager.getInstance(project).isInProject(element)) {
      if (element.isPhysical()) {
        VirtualFile vFile = PsiUtilCore.getVirtualFile(element);
        if (vFile == null || !NonProjectFileWritingAccessProvider.isWriteAccessAllowed(vFile, project)) return false;
      }
      if (!element.isWritable()) return false;
    }
    return true;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement element,
                     @NotNull PsiElement __) {
    GoReferenceExpressionBase reference = ObjectUtils.tryCast(element, GoReferenceExpressionBase.class);
    if (reference == null) return;
    GoNamedElement namedElement = ObjectUtils.tryCast(reference.resolve(), GoNamedElement.class);
    if (namedElement == null) return;
    String name = namedElement.getName();
    if (name == null) return;
    String newName = StringUtil.capitalize(name);
    // These repeat isAvailable's resolve and name checks but not the public or writability checks.
    // Any failure here returns without doing anything.
    if (!GoNamesValidator.INSTANCE.isIdentifier(newName, null)) return;

    new RenameProcessor(project, namedElement, newName, false, false) {
      @Override
      public UsageInfo @NotNull [] findUsages() {
        // If the target is not an unexported element from another package, the default usage
        // search is used unchanged.
        if (!GoPsiUtil.isUnexportedAndFromOtherPackage(namedElement, reference)) return super.findUsages();
        Set<UsageInfo> usages = findLocalUsages(namedElement, name, file);
        // Local usages are collected first and the default ones are added after them. The
        // LinkedHashSet keeps that order and drops duplicates that compare equal.
        ContainerUtil.addAll(usages, super.findUsages());
        return usages.toArray(UsageInfo.EMPTY_ARRAY);
      }
    }.run();
  }

  @NotNull
  private static Set<UsageInfo> findLocalUsages(@NotNull GoNamedElement namedElement, @NotNull String name, @NotNull PsiFile file) {
    Set<UsageInfo> references = new LinkedHashSet<>();
    // Does a case-sensitive word search for the old name in code within the current file only. A
    // hit is kept only when the reference at that offset resolves to the same element. Returning
    // true keeps the search going.
    PsiSearchHelper.getInstance(namedElement.getProject()).processElementsWithWord((element, offsetInElement) -> {
      PsiReference reference = element.findReferenceAt(offsetInElement);
      if (reference != null && reference.resolve() == namedElement) {
        references.add(new MoveRenameUsageInfo(reference, namedElement));
      }
      return true;
    }, GlobalSearchScope.fileScope(file), name, UsageSearchContext.IN_CODE, true);
    return references;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    // refType is inserted into the localized action text.
    return GoBundle.message("go.fix.export.text", refType);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.export.name");
  }
}
