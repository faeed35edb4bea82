// Stand-in for the host: recognises URLs in text.
package com.intellij.util.io;

import java.util.regex.Pattern;

public final class URLUtil {
  /** A scheme with "://" and the URL characters after it, not ending in punctuation. */
  public static final Pattern URL_PATTERN =
    Pattern.compile("\\b(?:[a-zA-Z][a-zA-Z0-9+.-]*)://[-A-Za-z0-9+&@#/%?=~_|!:,.;*'()\\[\\]$]*[-A-Za-z0-9+&@#/%=~_|$]");
}
