// Stand-in for the host: DateFormatUtil, formatting of times for display.
package com.intellij.util.text;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class DateFormatUtil {
  private DateFormatUtil() {
  }

  /** The time of day with seconds, in the default locale. */
  public static @NotNull String formatTimeWithSeconds(long time) {
    return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(time));
  }
}
