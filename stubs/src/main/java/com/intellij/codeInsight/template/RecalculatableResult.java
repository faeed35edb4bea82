// Stand-in for the host: a template value that acts again once its segment is in the document.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public interface RecalculatableResult extends Result {
  void handleRecalc(PsiFile psiFile, Document document, int segmentStart, int segmentEnd);
}
