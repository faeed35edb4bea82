// Stand-in for the host: IncorrectOperationException, thrown when a PSI change cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
