// Stand-in for the host: the platform InvalidDataException.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
}
