/*
 * Translates between a Go string literal's source text and its value for injected language
 * fragments. decode fills the value and a table from each value character to its source offset,
 * which getOffsetInHost then reads; so decode must run before offsets are asked for.
 */
package com.selradex.util;

import com.selradex.psi.GoStringLiteral;
import com.selradex.utils.GoStringUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import org.jetbrains.annotations.NotNull;

/**
 * Maps a Go string literal's source text to the string it stands for: escapes are decoded in an
 * interpreted ("...") literal; a raw (`...`) literal stands for its text without carriage returns.
 */
public class GoStringLiteralEscaper extends LiteralTextEscaper<GoStringLiteral> {
  /**
   * Entry i is the source offset, within the decoded range, of value character i; one extra entry
   * holds the end offset.
   */
  private int[] myOffsets;

  public GoStringLiteralEscaper(@NotNull GoStringLiteral host) {
    super(host);
  }

  @Override
  public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
    String text = rangeInsideHost.substring(myHost.getText());
    if (isRaw()) {
      int[] offsets = new int[text.length() + 1];
      int length = 0;
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        // For text a, CR, LF, b the kept characters get offsets 0, 2, 3 and the final entry is 4.
        if (c == '\r') continue;
        offsets[length++] = i;
        outChars.append(c);
      }
      offsets[length] = text.length();
      myOffsets = new int[length + 1];
      System.arraycopy(offsets, 0, myOffsets, 0, length + 1);
      return true;
    }
    GoStringUtil.GoDecodedString decoded = GoStringUtil.decode(text);
    outChars.append(decoded.unescapedString);
    myOffsets = decoded.offsets;
    return decoded.correct;
  }

  @Override
  public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
    // Before decode, or for an index beyond the table, -1 is returned.
    if (myOffsets == null || offsetInDecoded < 0 || offsetInDecoded >= myOffsets.length) return -1;
    int offset = myOffsets[offsetInDecoded] + rangeInsideHost.getStartOffset();
    // The result is clamped so it never goes past the end of the range.
    return Math.min(offset, rangeInsideHost.getEndOffset());
  }

  @Override
  public boolean isOneLine() {
    return !isRaw();
  }

  private boolean isRaw() {
    // The host's whole text is tested, not the decoded range.
    return myHost.getText().startsWith("`");
  }
}
