/*
 * Root PSI element of a parsed template, made by the parser definition; it reports the Go template
 * file type and exposes the top-level statement list.
 */
package com.selradex.template.psi;

import com.selradex.template.GoTemplateLanguage;
import com.selradex.template.file.GoTemplateFileType;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Go template file: one statement list of text and actions.
 */
public class GoTemplateFile extends PsiFileBase {
  public GoTemplateFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoTemplateLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return GoTemplateFileType.INSTANCE;
  }

  @Nullable
  public GoTemplateStatementList getStatementList() {
    // Null when the root has no statement list child.
    return findChildByClass(GoTemplateStatementList.class);
  }

  @Override
  public String toString() {
    // Adds the file name so tree dumps and debugger views show which file this is.
    return "GoTemplateFile:" + getName();
  }
}
