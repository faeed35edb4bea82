/*
 * PSI root of a parsed tag-language file, bound to GoTagLanguage and GoTagFileType, whose entries
 * are its direct GoTagEntry children.
 */
package com.selradex.inspections.tag;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoTagFile extends PsiFileBase {
  public GoTagFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoTagLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return GoTagFileType.INSTANCE;
  }

  /**
   * Only top-level children are collected, not GoTagEntry nodes nested deeper in the tree.
   */
  public @NotNull List<GoTagEntry> getEntries() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTagEntry.class);
  }
}
