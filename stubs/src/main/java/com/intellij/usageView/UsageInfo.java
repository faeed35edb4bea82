// Stand-in for the host: one usage found for a refactoring or a search (an element and a range in it).
package com.intellij.usageView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiElement myElement;
  private final PsiReference myReference;
  private final TextRange myRangeInElement;
  public final boolean isNonCodeUsage;

  /** A usage in the element, from startOffset to endOffset relative to the element. */
  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    myElement = element;
    myReference = null;
    myRangeInElement = new TextRange(startOffset, endOffset);
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(@NotNull PsiElement element, boolean isNonCodeUsage) {
    this(element, 0, element.getTextLength(), isNonCodeUsage);
  }

  public UsageInfo(@NotNull PsiElement element) {
    this(element, false);
  }

  /** The usage at the reference's range in its element. */
  public UsageInfo(@NotNull PsiReference reference) {
    myElement = reference.getElement();
    myReference = reference;
    myRangeInElement = reference.getRangeInElement();
    isNonCodeUsage = false;
  }

  public @Nullable PsiElement getElement() {
    return myElement != null && myElement.isValid() ? myElement : null;
  }

  public @Nullable PsiReference getReference() {
    return myReference;
  }

  public @Nullable PsiFile getFile() {
    PsiElement element = getElement();
    return element == null ? null : element.getContainingFile();
  }

  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  public boolean isValid() {
    return getElement() != null;
  }

  @Override
  public String toString() {
    PsiElement element = getElement();
    return element == null ? "invalid usage" : element.getText();
  }
}
