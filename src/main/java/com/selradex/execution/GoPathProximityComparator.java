/*
 * Orders files by how close their package path is to a fixed base path, using the completion
 * package-priority score. The base path is normalized once in the constructor and reused by every
 * comparison.
 */
package com.selradex.execution;

import com.selradex.completion.GoCompletionUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.SystemIndependent;

public class GoPathProximityComparator implements Comparator<VirtualFile> {
  private final @SystemIndependent String myBasePath;

  public GoPathProximityComparator(@NotNull String basePath) {
    // VirtualFile paths use forward slashes, so the base is converted to match them before
    // scoring.
    myBasePath = FileUtil.toSystemIndependentName(basePath);
  }

  // Files with a higher package priority relative to the base path come first.
  @Override
  public int compare(@NotNull VirtualFile o1, @NotNull VirtualFile o2) {
    // Subtracting o1's score from o2's gives descending order: scores 3 and 5 yield 2, placing o2
    // first.
    return GoCompletionUtil.calculatePackagePriority(o2.getPath(), myBasePath)
           - GoCompletionUtil.calculatePackagePriority(o1.getPath(), myBasePath);
  }
}
