// Stand-in for the host: a pass factory that can also highlight a file without an editor.
package com.intellij.codeHighlighting;

import com.intellij.codeInsight.daemon.impl.HighlightInfoProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MainHighlightingPassFactory extends TextEditorHighlightingPassFactory {
  @Nullable TextEditorHighlightingPass createMainHighlightingPass(@NotNull PsiFile file,
                                                                 @NotNull Document document,
                                                                 @NotNull HighlightInfoProcessor highlightInfoProcessor);
}
