// Stand-in for the host: CodeStyleAbstractPanel, a tab of a code style settings page (with a preview).
package com.intellij.application.options;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleAbstractPanel {
  private final CodeStyleSettings mySettings;

  protected CodeStyleAbstractPanel(@NotNull CodeStyleSettings settings) {
    mySettings = settings;
  }

  protected final @NotNull CodeStyleSettings getSettings() {
    return mySettings;
  }

  protected abstract int getRightMargin();

  protected abstract @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme);

  protected abstract @NotNull FileType getFileType();

  protected abstract @Nullable String getPreviewText();

  public abstract void apply(@NotNull CodeStyleSettings settings) throws ConfigurationException;

  public abstract boolean isModified(@NotNull CodeStyleSettings settings);

  public abstract @Nullable JComponent getPanel();

  protected abstract void resetImpl(@NotNull CodeStyleSettings settings);

  /** Reformats the preview file; by default it is left as it is. */
  protected @NotNull PsiFile doReformat(@NotNull Project project, @NotNull PsiFile psiFile) {
    return psiFile;
  }

  /** The preview editor needs a screen; the panel is left empty. */
  protected void installPreviewPanel(@NotNull JPanel previewPanel) {
  }

  protected @Nullable String getTabTitle() {
    return null;
  }

  public final void reset(@NotNull CodeStyleSettings settings) {
    resetImpl(settings);
  }
}
