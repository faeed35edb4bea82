// Stand-in for the host: NoAccessDuringPsiEvents, tells whether PSI change events are being sent.
package com.intellij.openapi.project;

public final class NoAccessDuringPsiEvents {
  private static final ThreadLocal<Integer> ourDepth = ThreadLocal.withInitial(() -> 0);

  private NoAccessDuringPsiEvents() {
  }

  public static boolean isInsideEventProcessing() {
    return ourDepth.get() > 0;
  }

  /** Runs the sending of PSI events (by the host's PSI manager) so that isInsideEventProcessing is true meanwhile. */
  public static void runSendingEvents(@org.jetbrains.annotations.NotNull Runnable sending) {
    ourDepth.set(ourDepth.get() + 1);
    try {
      sending.run();
    }
    finally {
      ourDepth.set(ourDepth.get() - 1);
    }
  }
}
