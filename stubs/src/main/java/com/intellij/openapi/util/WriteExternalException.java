// Stand-in for the host: the platform WriteExternalException.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
}
