// Stand-in for the host: XmlStringUtil, escaping of text for HTML and XML markup.
package com.intellij.xml.util;

import org.jetbrains.annotations.NotNull;

public final class XmlStringUtil {
  private static final String HTML_START = "<html>";
  private static final String HTML_END = "</html>";

  private XmlStringUtil() {
  }

  /** The text with the characters that markup gives meaning to (&, <, >, ") written as entities. */
  public static @NotNull String escapeString(@NotNull String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&' -> result.append("&amp;");
        case '<' -> result.append("&lt;");
        case '>' -> result.append("&gt;");
        case '"' -> result.append("&quot;");
        default -> result.append(c);
      }
    }
    return result.toString();
  }

  /** The text inside an {@code <html>...</html>} wrapper, or the text itself when it has none. */
  public static @NotNull String stripHtml(@NotNull String text) {
    String trimmed = text.trim();
    if (trimmed.regionMatches(true, 0, HTML_START, 0, HTML_START.length())) trimmed = trimmed.substring(HTML_START.length());
    if (trimmed.regionMatches(true, Math.max(0, trimmed.length() - HTML_END.length()), HTML_END, 0, HTML_END.length())) {
      trimmed = trimmed.substring(0, trimmed.length() - HTML_END.length());
    }
    return trimmed;
  }

  public static @NotNull String wrapInHtml(@NotNull String text) {
    return HTML_START + text + HTML_END;
  }
}
