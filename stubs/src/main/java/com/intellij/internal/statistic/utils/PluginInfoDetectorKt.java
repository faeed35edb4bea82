// Stand-in for the host: PluginInfoDetectorKt, finds where a class comes from.
package com.intellij.internal.statistic.utils;

import org.jetbrains.annotations.NotNull;

public final class PluginInfoDetectorKt {
  private PluginInfoDetectorKt() {
  }

  /** Classes of the platform's own packages count as the vendor's; everything else as a third party's. */
  public static @NotNull PluginInfo getPluginInfo(@NotNull Class<?> aClass) {
    String name = aClass.getName();
    return new PluginInfo(name.startsWith("com.intellij.") || name.startsWith("org.jetbrains."));
  }
}
