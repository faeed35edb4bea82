// Stand-in for the host: IndexNotReadyException, thrown when the indexes are used while they are built.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
}
