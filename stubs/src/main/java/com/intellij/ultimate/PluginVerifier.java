// Stand-in for the host: PluginVerifier, checks that a plug-in may run in this host; the stand-in host lets every plug-in run.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
  }
}
