// Stand-in for the host: BaseOutputReader, the reader of a process output stream.
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  /** How the output is read: the waiting policy and whether it is passed on line by line. */
  public static class Options {
    public BaseDataReader.SleepingPolicy policy() {
      return BaseDataReader.SleepingPolicy.BLOCKING;
    }

    public boolean splitToLines() {
      return true;
    }

    /** For a process that prints little: reads block until data arrives. */
    public static Options forMostlySilentProcess() {
      return new Options();
    }
  }
}
