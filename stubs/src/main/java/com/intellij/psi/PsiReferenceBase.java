// Stand-in for the host: the usual base of references held by one element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  /**
   * The soft flag is stored here, but unlike the platform base class this stub has no isSoft
   * method to read it back.
   */
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(@NotNull T element) {
    this(element, null, false);
  }

  @NotNull
  @Override
  public T getElement() {
    return myElement;
  }

  /** The range given, else the value range of the element's manipulator. */
  @NotNull
  @Override
  public TextRange getRangeInElement() {
    TextRange range = myRangeInElement;
    if (range == null) {
      range = ElementManipulators.getValueTextRange(myElement);
      myRangeInElement = range;
    }
    return range;
  }

  @NotNull
  public String getValue() {
    TextRange range = getRangeInElement();
    return myElement.getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return getValue();
  }

  /** Writes the new name over the range through the element's manipulator. */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ElementManipulator<T> manipulator = ElementManipulators.getManipulator(myElement);
    if (manipulator == null) throw new IncorrectOperationException("No manipulator for " + myElement.getClass());
    return manipulator.handleContentChange(myElement, getRangeInElement(), newElementName);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Rebind cannot be performed for " + getClass());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    PsiElement resolved = resolve();
    return resolved != null && myElement.getManager().areElementsEquivalent(resolved, element);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")";
  }
}
