// Stand-in for the host: CannotConvertException, a project's settings that cannot be converted.
package com.intellij.conversion;

public class CannotConvertException extends Exception {
  public CannotConvertException(String message, Throwable cause) {
    super(message, cause);
  }

  public CannotConvertException(Throwable cause) {
    super(cause);
  }
}
