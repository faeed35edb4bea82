package com.selradex.inspections.buildTag;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Root PSI file of a //go:build expression, as injected or made from text by GoBuildTagUtil.
 */
public class GoBuildFile extends PsiFileBase {
  public GoBuildFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoBuildLanguage.INSTANCE);
  }

  @Override
  public String toString() {
    return "GoBuildFile";
  }
}
