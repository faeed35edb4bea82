// Stand-in for the host: find and find usages for a project.
package com.intellij.find;

import com.intellij.find.impl.FindManagerImpl;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class FindManager {
  private static final Map<Project, FindManager> INSTANCES = new WeakHashMap<>();

  public static @NotNull FindManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new FindManagerImpl());
    }
  }
}
