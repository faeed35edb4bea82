// Stand-in for the host: the plain problem descriptor that the inspection manager creates.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final String myDescriptionTemplate;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final TextRange myRangeInElement;
  private final boolean myOnTheFly;

  public ProblemDescriptorBase(@NotNull PsiElement startElement,
                               @NotNull PsiElement endElement,
                               @NotNull String descriptionTemplate,
                               LocalQuickFix @Nullable [] fixes,
                               @NotNull ProblemHighlightType highlightType,
                               @Nullable TextRange rangeInElement,
                               boolean onTheFly) {
    // Stored as given, without the host's checks that the elements are valid and that the start
    // does not come after the end; the host also holds them through smart pointers.
    myStartElement = startElement;
    myEndElement = endElement;
    myDescriptionTemplate = descriptionTemplate;
    myFixes = fixes == null ? null : nonNull(fixes);
    myHighlightType = highlightType;
    myRangeInElement = rangeInElement;
    myOnTheFly = onTheFly;
  }

  private static LocalQuickFix[] nonNull(LocalQuickFix @NotNull [] fixes) {
    int count = 0;
    for (LocalQuickFix fix : fixes) if (fix != null) count++;
    if (count == fixes.length) return fixes;
    LocalQuickFix[] result = new LocalQuickFix[count];
    int i = 0;
    for (LocalQuickFix fix : fixes) if (fix != null) result[i++] = fix;
    return result;
  }

  @Override
  public @Nullable PsiElement getPsiElement() {
    if (myStartElement == myEndElement) return myStartElement;
    // the smallest element that holds both ends
    TextRange endRange = myEndElement.getTextRange();
    // Climbs from the start to the first ancestor whose range holds the end's range, where the
    // host takes the common tree parent; start 10–14 and end 20–25 under a parent 8–30 give that
    // parent.
    for (PsiElement e = myStartElement; e != null; e = e.getParent()) {
      TextRange range = e.getTextRange();
      if (range != null && endRange != null && range.contains(endRange)) return e;
      if (e instanceof PsiFile) return e;
    }
    return myStartElement;
  }

  @Override
  public @Nullable PsiElement getStartElement() {
    return myStartElement;
  }

  @Override
  public @Nullable TextRange getTextRangeInElement() {
    return myRangeInElement;
  }

  @Override
  public @Nullable TextRange getTextRange() {
    PsiElement element = getPsiElement();
    if (element == null) return null;
    TextRange elementRange = element.getTextRange();
    if (elementRange == null) return null;
    if (myRangeInElement != null) return myRangeInElement.shiftRight(elementRange.getStartOffset());
    if (myStartElement == myEndElement) return elementRange;
    return new TextRange(myStartElement.getTextRange().getStartOffset(), myEndElement.getTextRange().getEndOffset());
  }

  @Override
  public @NotNull String getDescriptionTemplate() {
    return myDescriptionTemplate;
  }

  @Override
  public LocalQuickFix @Nullable [] getFixes() {
    return myFixes;
  }

  @Override
  public @NotNull ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  @Override
  public int getLineNumber() {
    // The line is recounted from newlines in the file text on each call, whereas the host asks the
    // document for it.
    TextRange range = getTextRange();
    PsiElement element = getPsiElement();
    PsiFile file = element == null ? null : element.getContainingFile();
    if (range == null || file == null) return -1;
    String text = file.getText();
    int end = Math.min(range.getStartOffset(), text.length());
    int line = 0;
    for (int i = 0; i < end; i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return line;
  }

  @Override
  public String toString() {
    return myDescriptionTemplate;
  }
}
