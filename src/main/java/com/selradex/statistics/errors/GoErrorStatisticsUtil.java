/*
 * Maps raw error messages to dictionary keys by testing each message against the compiled patterns
 * of a GoErrorRegexDictionary. errorsToMetricIds calls metricIdViaDictionary once per message and
 * keeps only non-blank results, so a message that matches nothing yields no id and is dropped.
 */
package com.selradex.statistics.errors;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoErrorStatisticsUtil {
  private static final long REGEX_MATCH_MAX_MILLISECONDS = 250;

  public static List<String> errorsToMetricIds(@NotNull List<String> errorMessages, @NotNull GoErrorRegexDictionary dictionary) {
    List<String> metricIds = new SmartList<String>();
    for (String errorMessage : errorMessages) {
      String metricId = metricIdViaDictionary(errorMessage, dictionary);
      if (!StringUtil.isEmptyOrSpaces(metricId)) {
        metricIds.add(metricId);
      }
    }
    return metricIds;
  }

  @Nullable
  public static String metricIdViaDictionary(@NotNull String rawFeature, @NotNull GoErrorRegexDictionary dictionary) {
    // Returns the key of the first pattern that finds a match. When a message matches patterns
    // under several keys, the iteration order of getContents() decides which key is returned.
    for (Map.Entry<String, List<Pattern>> entry : dictionary.getContents().entrySet()) {
      for (Pattern pattern : entry.getValue()) {
        try {
          // A fresh bombed sequence is made for each pattern, so each pattern gets its own 250 ms
          // budget. A match that runs longer throws ProcessCanceledException, which the empty
          // catch turns into "no match" before the next pattern is tried.
          CharSequence bombed = StringUtil.newBombedCharSequence(rawFeature, REGEX_MATCH_MAX_MILLISECONDS);
          if (pattern.matcher(bombed).find()) {
            return entry.getKey();
          }
        }
        catch (ProcessCanceledException ignored) {
        }
      }
    }
    return null;
  }
}
