// Stand-in for the host: Editor, a view of a document with carets and a selection.
package com.intellij.openapi.editor;

import java.awt.Point;

import javax.swing.JComponent;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  @Nullable Project getProject();

  @NotNull CaretModel getCaretModel();

  @NotNull SelectionModel getSelectionModel();

  @NotNull ScrollingModel getScrollingModel();

  @NotNull EditorSettings getSettings();

  @NotNull EditorColorsScheme getColorsScheme();

  @NotNull JComponent getComponent();

  @NotNull JComponent getContentComponent();

  int getLineHeight();

  @NotNull VisualPosition offsetToVisualPosition(int offset);

  @NotNull LogicalPosition offsetToLogicalPosition(int offset);

  /** The point of the offset in the content component. */
  @NotNull Point offsetToXY(int offset);

  boolean isDisposed();

  @NotNull EditorHighlighter getHighlighter();
}
