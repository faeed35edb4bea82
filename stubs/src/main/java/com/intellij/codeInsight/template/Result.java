// Stand-in for the host: the value a template expression gives.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface Result {
  boolean equalsToText(String text, PsiElement context);

  /** Called when the template's caret comes to the segment that holds this value. */
  default void handleFocused(PsiFile psiFile, Document document, int segmentStart, int segmentEnd) {
  }

  @Override
  String toString();
}
