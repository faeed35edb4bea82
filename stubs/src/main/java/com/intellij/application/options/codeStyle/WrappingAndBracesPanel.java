// Stand-in for the host: WrappingAndBracesPanel, the "Wrapping and Braces" tab of a code style page.
package com.intellij.application.options.codeStyle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The wrapping options are the host's own; the stand-in host shows an empty tab and changes nothing. */
public class WrappingAndBracesPanel extends CodeStyleAbstractPanel {
  private final JPanel myPanel = new JPanel();

  public WrappingAndBracesPanel(@NotNull CodeStyleSettings settings) {
    super(settings);
  }

  public @Nullable Language getDefaultLanguage() {
    return null;
  }

  @Override
  protected @Nullable String getTabTitle() {
    return "Wrapping and Braces";
  }

  @Override
  protected int getRightMargin() {
    return getSettings().RIGHT_MARGIN;
  }

  @Override
  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
    return null;
  }

  @Override
  protected @NotNull FileType getFileType() {
    return FileTypes.PLAIN_TEXT;
  }

  @Override
  protected @Nullable String getPreviewText() {
    return null;
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) {
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    return false;
  }

  @Override
  public @NotNull JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
  }
}
