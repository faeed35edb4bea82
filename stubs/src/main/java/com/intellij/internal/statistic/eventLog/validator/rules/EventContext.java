// Stand-in for the host: EventContext, the event a value being validated belongs to.
package com.intellij.internal.statistic.eventLog.validator.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class EventContext {
  public final String eventId;
  public final Map<String, Object> eventData;

  public EventContext(@NotNull String eventId, @NotNull Map<String, Object> eventData) {
    this.eventId = eventId;
    this.eventData = eventData;
  }
}
