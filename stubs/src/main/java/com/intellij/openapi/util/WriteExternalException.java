// Stand-in for the host: WriteExternalException, an object that cannot be written as XML.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException(String message) {
    super(message);
  }
}
