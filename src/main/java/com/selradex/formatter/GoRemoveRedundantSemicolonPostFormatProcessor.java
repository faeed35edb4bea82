/*
 * Deletes each semicolon that the redundant-semicolon inspection reports inside the reformatted
 * range of a Go file, and returns the range shortened by one offset per deletion.
 */
package com.selradex.formatter;

import com.selradex.inspections.GoRedundantSemicolonInspection;
import com.selradex.psi.GoFile;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoRemoveRedundantSemicolonPostFormatProcessor implements PostFormatProcessor {
  @NotNull
  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    processText(source.getContainingFile(), source.getTextRange(), settings);
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile file, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    // Files other than Go files are left untouched and their range is returned unchanged.
    if (!(file instanceof GoFile)) return rangeToReformat;

    List<PsiElement> redundantSemicolons = findRedundantSemicolons(file, rangeToReformat);
    for (PsiElement e : redundantSemicolons) {
      e.delete();
    }
    // One offset is taken off per deleted element, so three deletions turn [10, 40) into [10, 37).
    return rangeToReformat.grown(-redundantSemicolons.size());
  }

  @NotNull
  private static List<PsiElement> findRedundantSemicolons(@NotNull PsiFile file, @NotNull TextRange range) {
    return GoFormatterUtil.collectInspectionReports(new GoRedundantSemicolonInspection(), file, range);
  }
}
