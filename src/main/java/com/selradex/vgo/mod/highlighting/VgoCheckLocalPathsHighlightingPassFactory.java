/*
 * Plugs a local-paths highlighting pass into the editor for VgoFile documents only. It registers
 * itself with the platform, and both the main route, which has just a document, and the editor
 * route build the same pass from the file and its document, returning null for any other file so
 * no pass runs there.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.vgo.mod.psi.VgoFile;
import com.intellij.codeHighlighting.MainHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.codeInsight.daemon.impl.HighlightInfoProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoCheckLocalPathsHighlightingPassFactory implements MainHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project) {
    // Orders this pass after the completion of the listed pass id, with no start dependency and no
    // intentions pass run after it, and passes -1 so no fixed id is forced.
    registrar.registerTextEditorHighlightingPass(this, new int[]{4}, null, false, -1);
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createMainHighlightingPass(@NotNull PsiFile file,
                                                               @NotNull Document document,
                                                               @NotNull HighlightInfoProcessor highlightInfoProcessor) {
    return file instanceof VgoFile ? new VgoLocalPathsHighlightingPass((VgoFile)file, document) : null;
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    return file instanceof VgoFile ? new VgoLocalPathsHighlightingPass((VgoFile)file, editor.getDocument()) : null;
  }
}
