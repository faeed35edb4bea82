// Stand-in for the host: InvalidDataException, stored XML that cannot be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
  public InvalidDataException(String message) {
    super(message);
  }
}
