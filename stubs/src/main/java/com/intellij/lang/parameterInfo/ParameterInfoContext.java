// Stand-in for the host: what a parameter info handler is told about the editor and caret.
package com.intellij.lang.parameterInfo;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface ParameterInfoContext {
  @NotNull
  Project getProject();

  PsiFile getFile();

  int getOffset();

  @NotNull
  Editor getEditor();
}
