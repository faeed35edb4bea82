/*
 * Records how pasted JSON-like text is handled: that it was pasted, that it was converted to a
 * type, and whether a generate-on-paste suggestion was accepted. All three events share one group
 * registered when the class loads. The suggestion event carries a "kind" string plus an "accepted"
 * flag, and two static wrappers fix the kind so callers pass only the flag.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

import java.util.Arrays;

public class GoGenerateTypeFromJsonUsageCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("go.generate.type.from.json.usage", 2);
  private static final EventId JSON_LIKE_TEXT_PASTED = GROUP.registerEvent("json.like.text.pasted");
  private static final EventId PASTED_JSON_CONVERTED_TO_TYPE = GROUP.registerEvent("pasted.json.converted.to.type");
  /**
   * Only "type" and "fields" are valid values for kind, e.g. logGenerateTypeOnPaste(false) logs
   * kind "type" with accepted false.
   */
  private static final EventId2<String, Boolean> GENERATE_ON_PASTE =
    GROUP.registerEvent("generate.on.paste.suggested",
                        EventFields.String("kind", Arrays.asList("type", "fields")),
                        EventFields.Boolean("accepted"));

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  public static void logJsonLikeTextPasted() {
    JSON_LIKE_TEXT_PASTED.log();
  }

  public static void logPastedJsonConvertedToType() {
    PASTED_JSON_CONVERTED_TO_TYPE.log();
  }

  public static void logGenerateTypeOnPaste(boolean accepted) {
    GENERATE_ON_PASTE.log("type", accepted);
  }

  public static void logGenerateFieldsOnPaste(boolean accepted) {
    GENERATE_ON_PASTE.log("fields", accepted);
  }
}
