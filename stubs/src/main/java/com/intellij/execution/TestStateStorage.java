// Stand-in for the host: TestStateStorage, the last results of tests, by test URL.
package com.intellij.execution;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A project service of the host; it keeps no results between runs. */
@Service
public class TestStateStorage {
  private final Map<String, Record> myRecords = new ConcurrentHashMap<>();

  public static @NotNull TestStateStorage getInstance(@NotNull Project project) {
    return project.getService(TestStateStorage.class);
  }

  public @Nullable Record getState(@NotNull String testUrl) {
    return myRecords.get(testUrl);
  }

  /** One test's last result: its magnitude (passed, failed, ...) and when it ran. */
  public static class Record {
    public final int magnitude;
    public final Date date;

    public Record(int magnitude, @NotNull Date date) {
      this.magnitude = magnitude;
      this.date = date;
    }
  }
}
