/*
 * Manipulates Go string literals: handleContentChange splices new content into a literal's text,
 * and getRangeInElement finds the range of its content between the quotes. When the literal sits
 * in injected code, getHost and getRangeInHost locate it in the host, and the content range is
 * computed on the host's decoded text and mapped back. Otherwise, or if any mapping step fails,
 * unquotedRange strips the quotes from the raw text. unquote and isQuotedImportString reuse the
 * same quote rules, which accept double quotes, single quotes and backticks.
 */
package com.selradex.psi.impl.manipulator;

import com.selradex.psi.GoStringLiteral;
import com.selradex.utils.GoStringUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import com.intellij.psi.impl.source.tree.injected.Place;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringManipulator extends AbstractElementManipulator<GoStringLiteral> {
  @Override
  public GoStringLiteral handleContentChange(@NotNull GoStringLiteral literal, @NotNull TextRange range, String newContent) 
    throws IncorrectOperationException {
    // An invalid literal, or a range reaching past the literal text, leaves the literal unchanged
    // instead of throwing.
    if (!literal.isValid() || !TextRange.from(0, literal.getTextLength()).contains(range)) {
      return literal;
    }

    // Content of two characters or fewer is inserted as is; longer content is escaped only when
    // the literal's escaper is one-line.
    if (newContent.length() > 2) {
      LiteralTextEscaper<? extends PsiLanguageInjectionHost> escaper = literal.createLiteralTextEscaper();
      if (escaper.isOneLine()) {
        newContent = GoStringUtil.escapeString(newContent);
      }
    }

    // For example, the text "fmt" with quotes, range 1..4 and content os gives the text "os" with
    // quotes.
    String newText = range.replace(literal.getText(), newContent);
    return literal.updateText(newText);
  }

  @NotNull
  @Override
  public TextRange getRangeInElement(@NotNull GoStringLiteral element) {
    PsiLanguageInjectionHost host = getHost(element);

    if (host != null) {
      TextRange rangeInHost = getRangeInHost(host, element);
      if (rangeInHost != null) {
        LiteralTextEscaper<? extends PsiLanguageInjectionHost> escaper = host.createLiteralTextEscaper();
        StringBuilder unescapedText = new StringBuilder();
        assert escaper.getRelevantTextRange().contains(rangeInHost) : escaper.getRelevantTextRange() + " " + rangeInHost;

        // If decoding fails, control drops to the raw-text fallback below.
        if (escaper.decode(rangeInHost, unescapedText)) {
          TextRange unquotedInjectionRange = unquotedRange(unescapedText.toString());
          // Offsets in the decoded text are mapped back to host offsets, and -1 marks an offset
          // that cannot be mapped. Either -1 falls through to the fallback; otherwise the range is
          // shifted by rangeInHost's start so it becomes relative to this element.
          int start = escaper.getOffsetInHost(unquotedInjectionRange.getStartOffset(), rangeInHost);
          int end = escaper.getOffsetInHost(unquotedInjectionRange.getEndOffset(), rangeInHost);
          if (start != -1 && end != -1) {
            return TextRange.create(start, end).shiftLeft(rangeInHost.getStartOffset());
          }
        }
      }
    }

    String unquotedStringLiteral = element.getText();
    return unquotedRange(unquotedStringLiteral);
  }

  @Nullable
  private static PsiLanguageInjectionHost getHost(@NotNull GoStringLiteral element) {
    // A file without shreds has no injection host.
    Place shreds = InjectedLanguageUtilBase.getShreds(element.getContainingFile());
    if (shreds == null) {
      return null;
    }

    for (PsiLanguageInjectionHost.Shred s : shreds) {
      // The first shred whose range contains the element's start offset supplies the host.
      if (s.getRange().contains(element.getTextRange().getStartOffset())) {
        return s.getHost();
      }
    }
    return null;
  }

  @Nullable
  private static TextRange getRangeInHost(@NotNull PsiLanguageInjectionHost host, @NotNull GoStringLiteral element) {
    TextRange inElement = element.getTextRange();
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(element.getProject());
    TextRange inHost = manager.injectedToHost(element, inElement);
    int injectedStart = host.getTextRange().getStartOffset();

    // Null is returned when the mapped range did not move or starts before the host itself.
    if (inHost.equals(inElement) || inHost.getStartOffset() < injectedStart) {
      return null;
    }
    return inHost.shiftLeft(injectedStart);
  }

  @NotNull
  public static TextRange unquotedRange(@Nullable String s) {
    // Null or empty text yields an empty range.
    if (StringUtil.isEmpty(s)) {
      return TextRange.EMPTY_RANGE;
    }
    char ch = s.charAt(0);
    int textRangeStart = isQuote(ch) ? 1 : 0;
    int textRangeEnd = s.length();
    // A closing quote is dropped only when it equals the opening quote, or when the text starts
    // unquoted and ends in any quote. Examples with quotes: "fmt" gives 1..4, "fmt' gives 1..5,
    // fmt" gives 0..3, and a single " gives 1..1.
    if (s.length() > 1) {
      char e = s.charAt(s.length() - 1);
      if (isQuote(ch) && e == ch) textRangeEnd = s.length() - 1;
      if (!isQuote(ch) && isQuote(e)) textRangeEnd = s.length() - 1;
    }
    return TextRange.create(textRangeStart, textRangeEnd);
  }
  
  @NotNull
  public static String unquote(@Nullable String s) {
    // Null yields an empty string; for example, `os` in backticks yields os.
    return s != null ? unquotedRange(s).substring(s) : "";
  }

  public static boolean isQuotedImportString(@NotNull String s) {
    // At least two characters, with the same quote at both ends, are required. Unlike
    // unquotedRange, a lone quote or mismatched quotes give false.
    return s.length() > 1 && isQuote(s.charAt(0)) && s.charAt(0) == s.charAt(s.length() - 1);
  }

  private static boolean isQuote(char ch) {
    return ch == '"' || ch == '\'' || ch == '`';
  }
}
