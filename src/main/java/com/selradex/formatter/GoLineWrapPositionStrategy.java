/*
 * Chooses line wrap positions for Go code, preferring a break after "(", "." or ",". For hard
 * wraps it also refuses to break a line whose wrap point falls inside a directive line comment, so
 * such directives stay on one line. Soft wraps always use the inherited result.
 */
package com.selradex.formatter;

import com.selradex.GoParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.GenericLineWrapPositionStrategy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLineWrapPositionStrategy extends GenericLineWrapPositionStrategy {
  public GoLineWrapPositionStrategy() {
    this.addRule(new Rule('(', WrapCondition.AFTER));
    this.addRule(new Rule('.', WrapCondition.AFTER));
    // Commas are given an explicit weight of 16.0, while the other two rules use the default
    // weight.
    this.addRule(new Rule(',', WrapCondition.AFTER, 16.0));
  }
  @Override
  public int calculateWrapPosition(@NotNull Document document,
                                   @Nullable Project project,
                                   int startOffset, int endOffset,
                                   int maxPreferredOffset,
                                   boolean allowToBeyondMaxPreferredOffset,
                                   boolean isSoftWrap) {
    int result = super.calculateWrapPosition(document, project, startOffset, endOffset, maxPreferredOffset, allowToBeyondMaxPreferredOffset,
                                             isSoftWrap);
    if (isSoftWrap) return result;
    // Returning -1 reports that there is no wrap position, so the directive line is left whole.
    if (isInDirectiveComment(document, project, maxPreferredOffset)) return -1;
    return result;
  }

  private static boolean isInDirectiveComment(@NotNull Document document, @Nullable Project project, int offset) {
    // A cheap backwards text scan for "//" on the same line avoids committing the document and
    // looking up PSI for ordinary code.
    if (project == null || !isAfterDoubleSlash(document.getImmutableCharSequence(), offset)) return false;
    PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
    // Commits pending edits so that findElementAt sees PSI matching the current text.
    if (manager.isUncommited(document)) {
      manager.commitDocument(document);
    }
    PsiFile file = manager.getPsiFile(document);
    PsiElement element = file != null ? file.findElementAt(offset) : null;
    IElementType type = element != null ? element.getNode().getElementType() : null;
    return type == GoParserDefinition.Lazy.LINE_COMMENT && GoLineCommentBlock.isDirectiveComment(StringUtil.trimStart(element.getText(), "//"), null);
  }

  private static boolean isAfterDoubleSlash(@NotNull CharSequence text, int offset) {
    // Walks backwards from the offset toward the start of the text, giving up at a newline;
    // because i stays above 0, reading i - 1 is always in range.
    for (int i = offset; i > 0; i--) {
      char c = text.charAt(i);
      if (c == '\n') return false;
      if (c == '/' && text.charAt(i - 1) == '/') return true;
    }
    return false;
  }
}
