// Stand-in for the host: computes the indent of a new line.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.formatting.Indent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The indent of the line that holds the base offset (none if the offset is negative), with one indent of the given
 * type added. The host's typing machinery reads it; that machinery is not modelled.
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
}
