// Stand-in for the host: NoAccessDuringPsiEvents, tells whether PSI change events are being sent.
package com.intellij.openapi.project;

public final class NoAccessDuringPsiEvents {
  private static final ThreadLocal<Integer> ourDepth = ThreadLocal.withInitial(() -> 0);

  private NoAccessDuringPsiEvents() {
  }

  public static boolean isInsideEventProcessing() {
    return ourDepth.get() > 0;
  }
}
