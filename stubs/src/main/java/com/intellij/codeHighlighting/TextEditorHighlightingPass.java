// Stand-in for the host: one pass of highlighting a document: collect information, then apply it.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorHighlightingPass {
  protected final @NotNull Project myProject;
  protected final @NotNull Document myDocument;
  private int myId;

  protected TextEditorHighlightingPass(@NotNull Project project, @NotNull Document document) {
    myProject = project;
    myDocument = document;
  }

  /** Works out what to highlight; may run in the background. */
  public abstract void doCollectInformation(@NotNull ProgressIndicator progress);

  /** Shows what was collected. */
  public abstract void doApplyInformationToEditor();

  /** The colours of the editor; there is no editor scheme without a screen. */
  protected @Nullable EditorColorsScheme getColorsScheme() {
    return null;
  }

  public int getId() {
    return myId;
  }

  public void setId(int id) {
    myId = id;
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }
}
