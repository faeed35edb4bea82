// Stand-in for the host: turns a problem descriptor's message template into the text shown for it.
package com.intellij.codeInspection;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProblemDescriptorUtil {
  /** Marks a part of a message that is already markup (escaped code); outside of it the message is plain text. */
  public static final Pair<String, String> XML_CODE_MARKER = Pair.create("<xml-code>", "</xml-code>");

  private ProblemDescriptorUtil() {
  }

  /** The text the problem highlights: the element's text in the range (relative to the element), or all of it. */
  public static @NotNull String extractHighlightedText(@Nullable TextRange range, @Nullable PsiElement element) {
    if (element == null || !element.isValid()) return "";
    String text = element.getText();
    if (text == null) return "";
    if (range != null && range.getStartOffset() >= 0 && range.getEndOffset() <= text.length()) {
      text = text.substring(range.getStartOffset(), range.getEndOffset());
    }
    return text.trim();
  }

  public static @NotNull ProblemPresentation renderDescriptor(@NotNull ProblemDescriptor descriptor,
                                                              @Nullable PsiElement element,
                                                              int flags) {
    // The flags are not read here, while the host's flags, such as APPEND_LINE_NUMBER, change the
    // text; "#loc" is always dropped.
    String template = descriptor.getDescriptionTemplate();
    String ref = extractHighlightedText(descriptor.getTextRangeInElement(), element);
    String message = template.replace("#ref", ref).replace("#loc", "").trim();
    return new ProblemPresentation(plainText(message), markupText(message));
  }

  private static String plainText(String message) {
    StringBuilder result = new StringBuilder();
    int from = 0;
    while (true) {
      int open = message.indexOf(XML_CODE_MARKER.first, from);
      if (open < 0) break;
      int close = message.indexOf(XML_CODE_MARKER.second, open);
      if (close < 0) break;
      result.append(message, from, open);
      String code = message.substring(open + XML_CODE_MARKER.first.length(), close);
      result.append(unescape(code.replaceAll("<[^>]*>", "")));
      from = close + XML_CODE_MARKER.second.length();
    }
    return result.append(message.substring(from)).toString();
  }

  private static String markupText(String message) {
    if (!message.contains(XML_CODE_MARKER.first)) return message;
    StringBuilder result = new StringBuilder("<html>");
    int from = 0;
    while (true) {
      int open = message.indexOf(XML_CODE_MARKER.first, from);
      if (open < 0) break;
      int close = message.indexOf(XML_CODE_MARKER.second, open);
      if (close < 0) break;
      result.append(escape(message.substring(from, open)));
      result.append(message, open + XML_CODE_MARKER.first.length(), close);
      from = close + XML_CODE_MARKER.second.length();
    }
    return result.append(escape(message.substring(from))).append("</html>").toString();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String unescape(String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
  }

  public static final class ProblemPresentation {
    private final String myDescription;
    private final String myTooltip;

    public ProblemPresentation(@NotNull String description, @NotNull String tooltip) {
      myDescription = description;
      myTooltip = tooltip;
    }

    public @NotNull String getDescription() {
      return myDescription;
    }

    public @NotNull String getTooltip() {
      return myTooltip;
    }
  }
}
