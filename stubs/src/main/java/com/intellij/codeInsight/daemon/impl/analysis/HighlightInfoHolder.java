// Stand-in for the host: collects the highlights of one run over a file.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightInfoHolder {
  private final PsiFile myFile;
  private final List<HighlightInfo> myInfos = new ArrayList<>();

  public HighlightInfoHolder(@NotNull PsiFile file) {
    myFile = file;
  }

  /** Adds the highlight; null is ignored. Always true. */
  public boolean add(@Nullable HighlightInfo info) {
    if (info != null) myInfos.add(info);
    return true;
  }
}
