/*
 * Builds the reference chain for one go:embed argument, starting at the argument's offset inside
 * the comment, and records whether the argument was written in quotes so its references can decide
 * about quoting during completion.
 */
package com.selradex.directiveComment;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEmbedFileReferenceSet extends FileReferenceSet {
  private final boolean myQuoted;

  public GoEmbedFileReferenceSet(@NotNull PsiComment comment, @NotNull GoDirectiveCommentArgument argument, boolean quoted) {
    // No reference provider is passed, and path matching is case sensitive.
    super(argument.getText(), comment, argument.getStartOffset(), null, true);
    myQuoted = quoted;
  }

  @Nullable
  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    // Every segment becomes a GoEmbedFileReference, which the cast in that class relies on.
    return new GoEmbedFileReference(this, range, index, text);
  }

  public boolean isQuoted() {
    return myQuoted;
  }
}
