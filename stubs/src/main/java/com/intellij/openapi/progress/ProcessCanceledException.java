// Stand-in for the host: ProcessCanceledException, thrown to stop a cancelled computation.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }
}
