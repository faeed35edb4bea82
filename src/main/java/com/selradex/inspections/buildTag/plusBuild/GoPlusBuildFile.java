/*
 * PSI root for a plus-build expression fragment. It is created for GoPlusBuildLanguage and always
 * reports the GoPlusBuildFileType singleton as its file type.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildFile extends PsiFileBase {
  public GoPlusBuildFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoPlusBuildLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return GoPlusBuildFileType.INSTANCE;
  }
}
