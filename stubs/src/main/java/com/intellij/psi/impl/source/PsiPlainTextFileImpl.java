// Stand-in for the host: the PSI of a file whose type has no parser; its whole text is one plain-text element.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiPlainText;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  private static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.ANY);

  private static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", Language.ANY) {
    @Override
    public ASTNode parseContents(@NotNull ASTNode chameleon) {
      return new PlainTextElement(chameleon.getChars());
    }
  };

  /** The text of a plain-text file. */
  private static final class PlainTextElement extends LeafPsiElement implements PsiPlainText {
    PlainTextElement(@NotNull CharSequence text) {
      super(PLAIN_TEXT, text);
    }
  }

  public PsiPlainTextFileImpl(@NotNull FileViewProvider viewProvider) {
    super(PLAIN_TEXT_FILE, PLAIN_TEXT_FILE, viewProvider);
  }
}
