/*
 * Chooses spellchecking tokenizers for Go elements. Leaves of raw or interpreted strings outside
 * import specs get string-specific tokenizers. When such a literal sits in an argument list whose
 * enclosing element resolves to a formatting function, the default tokenizer is used instead.
 * Import paths and all other elements also use the default. Interpreted strings go through an
 * escape-aware tokenizer that decodes escape sequences and maps word positions back to the source
 * text.
 */
package com.selradex.inspections;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.selradex.utils.GoStringUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.spellchecker.inspections.PlainTextSplitter;
import com.intellij.spellchecker.tokenizer.EscapeSequenceTokenizer;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;

public class GoSpellcheckingStrategy extends SpellcheckingStrategy {
  /**
   * One instance is shared by all calls; StringTokenizer has no fields.
   */
  private static final Tokenizer STRING_TOKENIZER = new StringTokenizer();

  @Override
  public boolean isMyContext(@NotNull PsiElement element) {
    return GoLanguage.INSTANCE.is(element.getLanguage());
  }

  @NotNull
  @Override
  public Tokenizer getTokenizer(@NotNull PsiElement e) {
    // Non-leaf elements get a null type, so neither string branch below can match them.
    IElementType iElementType = e instanceof LeafPsiElement ? ((LeafPsiElement)e).getElementType() : null;
    if (iElementType == GoTypes.RAW_STRING && !inImportSpec(e)) {
      // Go raw strings have no escape sequences, so the plain text tokenizer is enough.
      Tokenizer tokenizer = containsPlaceholders(e) ? super.getTokenizer(e) : TEXT_TOKENIZER;
      return tokenizer;
    }
    if (iElementType == GoTypes.STRING && !inImportSpec(e)) {
      // Interpreted strings may hold escapes, which STRING_TOKENIZER decodes before splitting
      // words.
      Tokenizer tokenizer = containsPlaceholders(e) ? super.getTokenizer(e) : STRING_TOKENIZER;
      return tokenizer; 
    }
    Tokenizer tokenizer = super.getTokenizer(e);
    return tokenizer;
  }

  private static boolean containsPlaceholders(PsiElement element) {
    PsiElement parent = element.getParent();
    if (!(parent instanceof GoStringLiteral)) return false;
    // The anchor is the parent of the nearest enclosing argument list; it is null when the literal
    // is not inside one.
    GoArgumentList argumentList = PsiTreeUtil.getParentOfType(parent, GoArgumentList.class);
    PsiElement anchor = argumentList != null ? argumentList.getParent() : null;
    return GoFmtStringUtil.findFormattingFunction(anchor) != null;
  }

  private static boolean inImportSpec(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // Only a leaf whose direct parent is a string literal, and whose grandparent is an import
    // spec, counts as an import path.
    PsiElement anchor = parent instanceof GoStringLiteral ? parent.getParent() : null;
    return anchor instanceof GoImportSpec;
  }

  private static class StringTokenizer extends EscapeSequenceTokenizer<PsiElement> {
    @Override
    public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
      PsiElement parent = element.getParent();
      // A string whose parent hosts injected files is skipped, so injected content is not checked
      // as a plain Go string.
      if (InjectedLanguageManager.getInstance(element.getProject()).getInjectedPsiFiles(parent) != null) return;
      String text = element.getText();
      if (text.contains("\\")) {
        // The decoded result carries the unescaped text and offsets back into the source, so typos
        // found in the decoded text are reported at their original positions.
        GoStringUtil.GoDecodedString decoded = GoStringUtil.decode(text);
        processTextWithOffsets(element, consumer, new StringBuilder(decoded.unescapedString), decoded.offsets, 0);
      }
      else {
        // Without a backslash there is nothing to decode, so the whole leaf text is one token over
        // its full range, split into words by the plain text splitter.
        TextRange range = TextRange.create(0, element.getTextLength());
        consumer.consumeToken(element, text, false, 0, range, PlainTextSplitter.getInstance());
      }
    }
  }
}
