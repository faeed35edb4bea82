// Stand-in for the host: says which elements of a language the spell checker looks at and how.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiPlainText;
import com.intellij.spellchecker.inspections.PlainTextSplitter;

import org.jetbrains.annotations.NotNull;

public class SpellcheckingStrategy {
  /** Checks nothing. */
  public static final Tokenizer<PsiElement> EMPTY_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
    }
  };

  /** Checks all of the element's text as plain words. */
  public static final Tokenizer<PsiElement> TEXT_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
      String text = element.getText();
      consumer.consumeToken(element, text, false, 0, new TextRange(0, text.length()), PlainTextSplitter.getInstance());
    }
  };

  /** Checks the name of the element where it is declared; a typo there can be fixed by renaming. */
  private static final Tokenizer<PsiNameIdentifierOwner> NAME_TOKENIZER = new Tokenizer<>() {
    @Override
    public void tokenize(@NotNull PsiNameIdentifierOwner element, TokenConsumer consumer) {
      PsiElement identifier = element.getNameIdentifier();
      if (identifier == null) return;
      String text = identifier.getText();
      int offset = identifier.getTextRange().getStartOffset() - element.getTextRange().getStartOffset();
      consumer.consumeToken(element, text, true, offset, new TextRange(0, text.length()), PlainTextSplitter.getInstance());
    }
  };

  public boolean isMyContext(@NotNull PsiElement element) {
    return true;
  }

  /** Comments and plain text as words, declared names as names, nothing else. */
  public @NotNull Tokenizer getTokenizer(PsiElement element) {
    if (element instanceof PsiComment || element instanceof PsiPlainText) return TEXT_TOKENIZER;
    if (element instanceof PsiNameIdentifierOwner) return NAME_TOKENIZER;
    return EMPTY_TOKENIZER;
  }
}
