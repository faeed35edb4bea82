// Stand-in for the host: StatisticsEventEscaper, makes a value safe to record (no line breaks, quotes or tabs).
package com.intellij.internal.statistic.eventLog;

import org.jetbrains.annotations.NotNull;

public final class StatisticsEventEscaper {
  private StatisticsEventEscaper() {
  }

  /** Replaces line breaks, tabs and double quotes with blanks or single quotes. */
  public static @NotNull String escape(@NotNull String value) {
    StringBuilder result = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\n' || c == '\r' || c == '\t') result.append(' ');
      else if (c == '"') result.append('\'');
      else result.append(c);
    }
    return result.toString();
  }
}
