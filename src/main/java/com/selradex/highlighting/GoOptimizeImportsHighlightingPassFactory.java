/*
 * Registers itself as a highlighting pass factory and creates one import-optimizing pass per
 * editor showing a Go file. It returns null for any other file, so no pass runs there.
 */
package com.selradex.highlighting;

import com.selradex.psi.GoFile;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoOptimizeImportsHighlightingPassFactory implements TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project) {
    // The array lists the passes that must complete before this one. No start-order dependency is
    // given, and -1 leaves the choice of pass id to the registrar.
    registrar.registerTextEditorHighlightingPass(this, new int[]{4}, null, false, -1);
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    return file instanceof GoFile ? new GoOptimizeImportsHighlightingPass((GoFile)file, editor) : null;
  }
}
