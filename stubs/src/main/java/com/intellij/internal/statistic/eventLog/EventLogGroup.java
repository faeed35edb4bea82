// Stand-in for the host: EventLogGroup, a named, versioned group of usage events.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;

import org.jetbrains.annotations.NotNull;

public final class EventLogGroup {
  private final String myId;
  private final int myVersion;

  public EventLogGroup(@NotNull String id, int version) {
    myId = id;
    myVersion = version;
  }

  public @NotNull String getId() {
    return myId;
  }

  public int getVersion() {
    return myVersion;
  }

  /**
   * This stub's group keeps no list of registered events, unlike the platform's, which records
   * each one.
   */
  public @NotNull EventId registerEvent(@NotNull String eventId) {
    return new EventId(this, eventId);
  }

  public <T> @NotNull EventId1<T> registerEvent(@NotNull String eventId, @NotNull EventField<T> field) {
    return new EventId1<>(this, eventId, field);
  }

  public <T1, T2> @NotNull EventId2<T1, T2> registerEvent(@NotNull String eventId, @NotNull EventField<T1> field1,
                                                          @NotNull EventField<T2> field2) {
    return new EventId2<>(this, eventId, field1, field2);
  }
}
