/*
 * Accepts a file for problem highlighting only when the registry reports it as the Vgo file type;
 * every other file is rejected.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.vgo.mod.VgoFileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public class VgoProblemFileHighlightFilter implements Condition<VirtualFile> {

  @Override
  public boolean value(VirtualFile file) {
    return FileTypeRegistry.getInstance().isFileOfType(file, VgoFileType.INSTANCE);
  }
}
