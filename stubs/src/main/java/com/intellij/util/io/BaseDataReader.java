// Stand-in for the host: BaseDataReader, the background reader of a process stream.
package com.intellij.util.io;

public abstract class BaseDataReader {
  /** How the reader waits for data: blocking on the stream, or sleeping between polls. */
  public interface SleepingPolicy {
    SleepingPolicy BLOCKING = () -> 0;

    int getTimeToSleep();
  }
}
