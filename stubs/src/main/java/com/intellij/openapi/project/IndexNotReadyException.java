// Stand-in for the host: the platform IndexNotReadyException.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
}
