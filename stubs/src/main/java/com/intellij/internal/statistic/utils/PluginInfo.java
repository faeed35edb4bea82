// Stand-in for the host: PluginInfo, where a class comes from, for statistics.
package com.intellij.internal.statistic.utils;

public final class PluginInfo {
  private final boolean myDevelopedByPlatformVendor;

  PluginInfo(boolean developedByPlatformVendor) {
    myDevelopedByPlatformVendor = developedByPlatformVendor;
  }

  public boolean isDevelopedByJetBrains() {
    return myDevelopedByPlatformVendor;
  }
}
