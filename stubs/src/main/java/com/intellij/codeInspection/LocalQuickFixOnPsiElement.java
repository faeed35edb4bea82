// Stand-in for the host: a fix bound to the element (or the start and end elements) it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  protected static final Logger LOG = Logger.getInstance(LocalQuickFixOnPsiElement.class);

  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public abstract @NotNull String getText();

  @Override
  public @NotNull String getName() {
    return getText();
  }

  /** The start element while it is still part of valid PSI, else null. */
  protected @Nullable PsiElement getStartElement() {
    return myStartElement != null && myStartElement.isValid() ? myStartElement : null;
  }

  protected @Nullable PsiElement getEndElement() {
    return myEndElement != null && myEndElement.isValid() ? myEndElement : null;
  }

  /** Whether the fix's elements are still valid and the fix is available on them. */
  public boolean isAvailable() {
    PsiElement startElement = getStartElement();
    PsiElement endElement = getEndElement();
    PsiFile file = startElement == null ? null : startElement.getContainingFile();
    return file != null && endElement != null && isAvailable(startElement.getProject(), file, startElement, endElement);
  }

  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    return true;
  }

  public abstract void invoke(@NotNull Project project,
                              @NotNull PsiFile file,
                              @NotNull PsiElement startElement,
                              @NotNull PsiElement endElement);

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyFix();
  }

  /** Runs the fix on its own elements if they are still valid and the fix is still available. */
  public void applyFix() {
    PsiElement startElement = getStartElement();
    PsiElement endElement = getEndElement();
    if (startElement == null || endElement == null) return;
    PsiFile file = startElement.getContainingFile();
    if (file == null) return;
    Project project = startElement.getProject();
    if (isAvailable(project, file, startElement, endElement)) {
      invoke(project, file, startElement, endElement);
    }
  }
}
