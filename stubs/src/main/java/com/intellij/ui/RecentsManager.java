// Stand-in for the host: RecentsManager, the recent entries typed into fields, per project and key (newest first).
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecentsManager {
  private static final int MAX_ENTRIES = 5;
  private static final Map<Project, RecentsManager> INSTANCES = new WeakHashMap<>();

  /**
   * Entries live only in memory here and are lost on restart, unlike the platform's service, which
   * keeps them in the project's saved state.
   */
  private final Map<String, LinkedList<String>> myEntries = new HashMap<>();

  public static @NotNull RecentsManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new RecentsManager());
    }
  }

  public synchronized @Nullable List<String> getRecentEntries(@NotNull String key) {
    LinkedList<String> entries = myEntries.get(key);
    return entries == null ? null : new ArrayList<>(entries);
  }

  public synchronized void registerRecentEntry(@NotNull String key, @NotNull String entry) {
    LinkedList<String> entries = myEntries.computeIfAbsent(key, k -> new LinkedList<>());
    entries.remove(entry);
    entries.addFirst(entry);
    while (entries.size() > MAX_ENTRIES) entries.removeLast();
  }
}
