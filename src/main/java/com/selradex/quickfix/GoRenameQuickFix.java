/*
 * Rename quick fix for a named Go element, labelled "rename" plus the element's type description.
 * Applying it directly and running it through the refactoring framework both end in
 * `GoRefactoringUtil.runRenameRefactoring`. `getHandler` supplies the in-place member rename
 * handler.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.RefactoringQuickFix;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GoRenameQuickFix extends LocalQuickFixOnPsiElement implements RefactoringQuickFix {
  /**
   * Shared label cache, keyed by type description. Weak keys and weak values let entries be
   * reclaimed once no fix holds them.
   */
  private static final Map<String, @IntentionName String> TEXTS = ContainerUtil.createWeakKeyWeakValueMap();
  @IntentionName private final String myText;

  public GoRenameQuickFix(@NotNull GoNamedElement element) {
    super(element);
    String elementDescription = UsageViewUtil.getType(element);
    // Built once per description; for example, every fix on an element described as "function"
    // reuses the same string.
    myText = TEXTS.computeIfAbsent(elementDescription, description -> IdeBundle.message("rename.0", description));
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // `startElement` is the element passed to the constructor, which the base class tracks.
    doFix(startElement);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // Uses the inherited name, so the family name follows the per-element text rather than a fixed
    // string.
    return getName();
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  public RefactoringActionHandler getHandler() {
    return new MemberInplaceRenameHandler();
  }

  @Override
  public void doFix(@NotNull PsiElement element) {
    GoRefactoringUtil.runRenameRefactoring(element.getProject(), element);
  }
}
