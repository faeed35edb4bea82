// Stand-in for the host: computes the indent of a new line.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * The indent of the line that holds the base offset (none if the offset is negative), with one indent of the given
 * type added. Enter reads it (JavaLikeLangLineIndentProvider.getLineIndent).
 */
public class IndentCalculator {
  private final Project myProject;
  private final Editor myEditor;
  private final Indent.Type myIndentType;
  private final int myBaseLineOffset;

  public IndentCalculator(@NotNull Project project, @NotNull Editor editor, @NotNull Indent.Type indentType, int baseLineOffset) {
    myProject = project;
    myEditor = editor;
    myIndentType = indentType;
    myBaseLineOffset = baseLineOffset;
  }

  /** The whitespace that starts the base line, then one indent of the type in the language's indent options. */
  @NotNull
  String getIndentString(@NotNull Language language) {
    CharSequence text = myEditor.getDocument().getCharsSequence();
    String base = "";
    if (myBaseLineOffset >= 0) {
      int start = myBaseLineOffset;
      while (start > 0 && text.charAt(start - 1) != '\n') start--;
      int end = start;
      while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
      base = text.subSequence(start, end).toString();
    }
    CommonCodeStyleSettings.IndentOptions options = CodeStyle.getSettings(myEditor).getCommonSettings(language).getIndentOptions();
    int columns = switch (myIndentType) {
      case NORMAL -> options.INDENT_SIZE;
      case CONTINUATION, CONTINUATION_WITHOUT_FIRST -> options.CONTINUATION_INDENT_SIZE;
      case NONE, SPACES -> 0;
    };
    if (!options.USE_TAB_CHARACTER) return base + " ".repeat(columns);
    return base + "\t".repeat(columns / options.TAB_SIZE) + " ".repeat(columns % options.TAB_SIZE);
  }
}
