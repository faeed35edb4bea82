/*
 * PSI root of a GoTime document. It binds the view provider to GoTimeLanguage and reports
 * GoTimeFileType, and completion here runs only inside such files.
 */
package com.selradex.inspections.time;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class GoTimeFile extends PsiFileBase {
  public GoTimeFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoTimeLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return GoTimeFileType.INSTANCE;
  }
}
