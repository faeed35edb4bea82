// Stand-in for the host: maps between a literal's text in the source and the text it stands for.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(@NotNull T host) {
    myHost = host;
  }

  /** Appends the decoded text of the range; false when it holds a bad escape. */
  public abstract boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars);

  /** The host offset of an offset in the decoded text; -1 when there is none. */
  public abstract int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost);

  @NotNull
  public TextRange getRelevantTextRange() {
    return new TextRange(0, myHost.getTextLength());
  }

  public abstract boolean isOneLine();
}
