// Stand-in for the host: a manipulator whose value range is the whole element unless told otherwise.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  @NotNull
  @Override
  public TextRange getRangeInElement(@NotNull T element) {
    return new TextRange(0, element.getTextLength());
  }
}
