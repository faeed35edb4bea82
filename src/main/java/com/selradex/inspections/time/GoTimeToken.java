/*
 * Defines the token types of the time-layout language, registered under GoTimeLanguage. Each
 * constant pairs a debug name with the exact layout text it stands for, such as "Jan" for MONTH or
 * "-07:00" for NUM_COLON_TZ. TEXT and the two fractional-second tokens carry null instead. Several
 * texts are prefixes of others, so any code that matches them against input must take that into
 * account.
 */
package com.selradex.inspections.time;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTimeToken extends IElementType {
  /**
   * Null expected text, because this type covers whatever text lies between placeholders rather
   * than one fixed string.
   */
  public static final GoTimeToken TEXT = new GoTimeToken("TEXT", null);

  public static final GoTimeToken LONG_MONTH = new GoTimeToken("LONG_MONTH", "January");
  public static final GoTimeToken MONTH = new GoTimeToken("MONTH", "Jan");
  public static final GoTimeToken LONG_WEEK_DAY = new GoTimeToken("LONG_WEEK_DAY", "Monday");
  public static final GoTimeToken WEEK_DAY = new GoTimeToken("WEEK_DAY", "Mon");

  public static final GoTimeToken TZ = new GoTimeToken("TZ", "MST");

  public static final GoTimeToken ZERO_MONTH = new GoTimeToken("ZERO_MONTH", "01");
  public static final GoTimeToken ZERO_DAY = new GoTimeToken("ZERO_DAY", "02");
  public static final GoTimeToken ZERO_HOUR12 = new GoTimeToken("ZERO_HOUR12", "03");
  public static final GoTimeToken ZERO_MINUTE = new GoTimeToken("ZERO_MINUTE", "04");
  public static final GoTimeToken ZERO_SECOND = new GoTimeToken("ZERO_SECOND", "05");
  public static final GoTimeToken ZERO_YEAR = new GoTimeToken("ZERO_YEAR", "06");
  /**
   * "002" begins with ZERO_DAY's "02", so both texts can match at the same position.
   */
  public static final GoTimeToken ZERO_YEAR_DAY = new GoTimeToken("ZERO_YEAR_DAY", "002");

  public static final GoTimeToken HOUR = new GoTimeToken("HOUR", "15");
  public static final GoTimeToken NUM_MONTH = new GoTimeToken("NUM_MONTH", "1");
  /**
   * "2006" begins with DAY's "2", and HOUR's "15" begins with NUM_MONTH's "1", so these texts
   * share prefixes too.
   */
  public static final GoTimeToken LONG_YEAR = new GoTimeToken("LONG_YEAR", "2006");
  public static final GoTimeToken DAY = new GoTimeToken("DAY", "2");

  public static final GoTimeToken UNDER_DAY = new GoTimeToken("UNDER_DAY", "_2");
  public static final GoTimeToken UNDER_YEAR = new GoTimeToken("UNDER_YEAR", "__2");
  public static final GoTimeToken HOUR12 = new GoTimeToken("HOUR12", "3");
  public static final GoTimeToken MINUTE = new GoTimeToken("MINUTE", "4");

  public static final GoTimeToken SECOND = new GoTimeToken("SECOND", "5");
  public static final GoTimeToken PM_BIG = new GoTimeToken("PM", "PM");
  public static final GoTimeToken PM_SMALL = new GoTimeToken("pm", "pm");
  /**
   * The numeric zone texts nest: "-07" is a prefix of "-0700" and "-07:00", which are in turn
   * prefixes of "-070000" and "-07:00:00".
   */
  public static final GoTimeToken NUM_SECONDS_TZ = new GoTimeToken("NUM_SECONDS_TZ", "-070000");
  public static final GoTimeToken NUM_COLON_SECONDS_TZ = new GoTimeToken("NUM_COLON_SECONDS_TZ", "-07:00:00");
  public static final GoTimeToken NUM_TZ = new GoTimeToken("NUM_TZ", "-0700");
  public static final GoTimeToken NUM_COLON_TZ = new GoTimeToken("NUM_COLON_TZ", "-07:00");
  public static final GoTimeToken NUM_SHORT_TZ = new GoTimeToken("NUM_SHORT_TZ", "-07");

  /**
   * The ISO 8601 zone texts nest in the same way under the common prefix "Z07".
   */
  public static final GoTimeToken ISO_8601_SECONDS_TZ = new GoTimeToken("ISO_8601_SECONDS_TZ", "Z070000");
  public static final GoTimeToken ISO_8601_COLON_SECONDS_TZ = new GoTimeToken("ISO_8601_COLON_SECONDS_TZ", "Z07:00:00");
  public static final GoTimeToken ISO_8601_TZ = new GoTimeToken("ISO_8601_TZ", "Z0700");
  public static final GoTimeToken ISO_8601_COLON_TZ = new GoTimeToken("ISO_8601_COLON_TZ", "Z07:00");
  public static final GoTimeToken ISO_8601_SHORT_TZ = new GoTimeToken("ISO_8601_SHORT_TZ", "Z07");

  /**
   * Both fractional-second types have null expected text, so callers cannot compare them with one
   * fixed string.
   */
  public static final GoTimeToken FRAC_SECOND0 = new GoTimeToken("FRAC_SECOND0", null);
  public static final GoTimeToken FRAC_SECOND9 = new GoTimeToken("FRAC_SECOND9", null);
  
  private final String myExpectedText;

  public GoTimeToken(@NonNls @NotNull String debugName, @Nullable String expectedText) {
    super(debugName, GoTimeLanguage.INSTANCE);
    myExpectedText = expectedText;
  }

  /**
   * Returns null for TEXT, FRAC_SECOND0 and FRAC_SECOND9, and the layout string for every other
   * constant here.
   */
  @Nullable
  public String getExpectedText() {
    return myExpectedText;
  }
}
