package com.selradex.editor.smart;

import com.selradex.psi.GoBlock;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Completes Go statements on Enter.
 */
public final class GoSmartEnterProcessor {
  private GoSmartEnterProcessor() {
  }

  /**
   * Enter into the block of a statement: the caret goes to a new line right after the opening
   * brace, indented one level deeper than the statement.
   */
  public static class PlainEnterProcessor {
    public boolean doEnter(@NotNull PsiElement element, @NotNull PsiFile file, @NotNull Editor editor, boolean modified) {
      GoBlock block = element instanceof GoBlock ? (GoBlock)element : PsiTreeUtil.getChildOfType(element, GoBlock.class);
      if (block == null || !block.getText().startsWith("{")) return false;
      Document document = editor.getDocument();
      int braceEnd = block.getTextRange().getStartOffset() + 1;
      String indent = lineIndent(document.getCharsSequence(), element.getTextRange().getStartOffset());
      boolean emptyBlock = block.getText().substring(1).trim().equals("}");
      // An empty block also gets its closing brace on a line of its own.
      String text = "\n" + indent + "\t" + (emptyBlock && !block.getText().contains("\n") ? "\n" + indent : "");
      if (emptyBlock && block.getText().contains("\n")) {
        document.deleteString(braceEnd, block.getTextRange().getEndOffset() - 1);
        text = "\n" + indent + "\t\n" + indent;
      }
      document.insertString(braceEnd, text);
      editor.getCaretModel().moveToOffset(braceEnd + 1 + indent.length() + 1);
      PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
      return true;
    }

    private static String lineIndent(@NotNull CharSequence text, int offset) {
      int lineStart = offset;
      while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
      int end = lineStart;
      while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
      return text.subSequence(lineStart, end).toString();
    }
  }
}
