// Stand-in for the host: VFileProperty, a property a VirtualFile may have.
package com.intellij.openapi.vfs;

public enum VFileProperty {
  HIDDEN, SYMLINK
}
