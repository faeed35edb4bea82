// Stand-in for the host: IdeEventQueue, the UI event queue; it counts the input events it has dispatched.
package com.intellij.ide;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class IdeEventQueue {
  private static final IdeEventQueue INSTANCE = new IdeEventQueue();
  private final AtomicInteger myEventCount = new AtomicInteger();

  public static @NotNull IdeEventQueue getInstance() {
    return INSTANCE;
  }

  public int getEventCount() {
    return myEventCount.get();
  }

  public void setEventCount(int eventCount) {
    myEventCount.set(eventCount);
  }
}
