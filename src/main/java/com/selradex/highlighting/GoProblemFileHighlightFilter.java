/*
 * Accepts a virtual file only when the file type registry reports it as the Go file type.
 */
package com.selradex.highlighting;

import com.selradex.GoFileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public class GoProblemFileHighlightFilter implements Condition<VirtualFile> {
  @Override
  public boolean value(VirtualFile virtualFile) {
    return FileTypeRegistry.getInstance().isFileOfType(virtualFile, GoFileType.INSTANCE);
  }
}
