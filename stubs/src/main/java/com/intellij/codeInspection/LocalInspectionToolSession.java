// Stand-in for the host: one run of the local inspections over one file; inspections keep data in it.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class LocalInspectionToolSession extends UserDataHolderBase {
  private final PsiFile myFile;
  private final TextRange myRange;

  public LocalInspectionToolSession(@NotNull PsiFile file, @NotNull TextRange range) {
    myFile = file;
    myRange = range;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }
}
