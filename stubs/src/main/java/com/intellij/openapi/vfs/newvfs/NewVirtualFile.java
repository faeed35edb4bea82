// Stand-in for the host: NewVirtualFile, a VirtualFile of a file system kept by the host.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class NewVirtualFile extends VirtualFile {
  /** The disk is read on each call, so there is no cached state to mark as out of date. */
  public void markDirty() {
  }
}
