/*
 * Represents one path segment of a go:embed argument, adapted for completion. createLookupItem
 * builds case-insensitive file lookups, and when a chosen name containing a space would end an
 * unquoted argument, its insert handler wraps the whole argument in quotes, since unquoted
 * arguments are split at whitespace.
 */
package com.selradex.directiveComment;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class GoEmbedFileReference extends FileReference {
  public GoEmbedFileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }
                                          
  @Override
  protected Object createLookupItem(PsiElement candidate) {
    // Candidates that are not file-system items keep the default lookup.
    if (!(candidate instanceof PsiFileSystemItem)) return super.createLookupItem(candidate);
    LookupElementBuilder builder = FileInfoManager.getFileLookupItem(candidate, ((PsiFileSystemItem)candidate).getName(), candidate.getIcon(0));
    if (builder != null) {
      // Quoting is needed only for the last segment of a bare argument whose completed name
      // contains a space, such as "my file.txt" after "assets/".
      boolean quote = !getFileReferenceSet().isQuoted() && isLast() && builder.getLookupString().contains(" ");
      return builder.withCaseSensitivity(false).withInsertHandler(new MyInsertHandler(quote));
    }
    // Null when no file lookup could be built for the candidate.
    return null;
  }

  /**
   * The cast holds because GoEmbedFileReferenceSet creates these references; a reference built on
   * another set type would fail here.
   */
  @NotNull
  @Override
  public GoEmbedFileReferenceSet getFileReferenceSet() {
    //noinspection ConstantConditions
    return (GoEmbedFileReferenceSet)super.getFileReferenceSet();
  }

  private static class MyInsertHandler implements InsertHandler<LookupElement> {
    private final boolean myQuote;

    MyInsertHandler(boolean quote) {
      myQuote = quote;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      // Overwrites the text from the completion start to the tail with the full lookup string, so
      // any rest of the old name is replaced.
      context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(), item.getLookupString());
      if (myQuote) {
        PsiFile file = context.getFile();
        GoEmbedFileReference reference = ObjectUtils.tryCast(file.findReferenceAt(context.getStartOffset()), GoEmbedFileReference.class);
        if (reference == null) return;
        PsiComment embedComment = ObjectUtils.tryCast(reference.getElement(), PsiComment.class);
        if (embedComment == null) return;
        // A backtick is reused if the comment already contains one; otherwise a double quote is
        // used.
        String quote = embedComment.textContains('`') ? "`" : "\"";
        FileReference firstReference = ArrayUtil.getFirstElement(reference.getFileReferenceSet().getAllReferences());
        if (firstReference == null) return;
        // The closing quote goes in first, at the later offset, so the first reference's start
        // offset, computed before both edits, stays correct for the opening quote.
        context.getDocument().insertString(context.getTailOffset(), quote);
        context.getDocument().insertString(firstReference.getAbsoluteRange().getStartOffset(), quote);
      }
    }
  }
}
