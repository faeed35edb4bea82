/*
 * Unescapes Go string content when it is copied from inside a string literal, and escapes text
 * pasted into one. On copy, each selection's slice of the joined text is decoded separately, and
 * only if it lies strictly within a STRING token. On paste, the text is escaped when the current
 * selection lies inside such a token. Files that are not GoFile pass through unchanged: copy
 * returns null and paste returns the original text.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.psi.GoFile;
import com.selradex.utils.GoStringUtil;
import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCopyPasteProcessor implements CopyPastePreProcessor {
  @Nullable
  @Override
  public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
    if (!isSupportedFile(file)) return null;

    // The joined copy text holds the selections separated by one character, hence the +1 when
    // advancing. Example: lengths 3 and 4 occupy [0,3) and [4,8).
    int currentOffset = 0;
    String[] selections = new String[startOffsets.length];
    for (int i = 0; i < startOffsets.length; i++) {
      int selectionLength = endOffsets[i] - startOffsets[i];
      String selectionText = text.substring(currentOffset, currentOffset + selectionLength);
      currentOffset += selectionLength + 1;

      if (!checkSelectionInsideStringOrChar(file, startOffsets[i], endOffsets[i])) {
        selections[i] = selectionText;
        continue;
      }

      GoStringUtil.GoDecodedString decodedString = GoStringUtil.decode(selectionText);
      // If decoding reports the text as incorrect, the raw selection is kept instead of a partial
      // result.
      selections[i] = decodedString.correct ? decodedString.unescapedString : selectionText;
    }
    return StringUtil.join(selections, "\n");
  }

  @NotNull
  @Override
  public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText) {
    if (!isSupportedFile(file)) return text;

    SelectionModel selectionModel = editor.getSelectionModel();
    // With no selection, start and end are both the caret offset, so this only tests whether the
    // caret is strictly inside a literal.
    String s = (checkSelectionInsideStringOrChar(file, selectionModel.getSelectionStart(), selectionModel.getSelectionEnd()))
               ? GoStringUtil.escapeString(text) : text;
    return s;
  }

  protected boolean isSupportedFile(PsiFile file) {
    return file instanceof GoFile;
  }

  private static boolean checkSelectionInsideStringOrChar(@NotNull PsiFile file, int selectionStart, int selectionEnd) {
    PsiElement element = file.findElementAt(selectionStart);
    // The comparisons are strict, so a selection that touches the opening or closing quote counts
    // as outside. Copying a whole literal with its quotes therefore leaves it encoded.
    if (element != null && element.getNode().getElementType() == GoTypes.STRING) {
      TextRange textRange = element.getTextRange();
      if (textRange.getStartOffset() < selectionStart && selectionEnd < textRange.getEndOffset()) {
        return true;
      }
    }
    return false;
  }
}
