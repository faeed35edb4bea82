// Stand-in for the host: StoragePathMacros, the names of the standard storage files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String PROJECT_FILE = "$PROJECT_FILE$";
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";

  private StoragePathMacros() {
  }
}
