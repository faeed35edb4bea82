// Stand-in for the host: FileDirMacro, $FileDir$, the directory of the current file.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDirMacro extends Macro implements PathMacro {
  @Override
  public @NotNull String getName() {
    return "FileDir";
  }

  @Override
  public @NotNull String getDescription() {
    // Fixed English text here; the platform reads macro descriptions from its message bundle.
    return "File directory";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (file == null) return null;
    VirtualFile dir = file.isDirectory() ? file : file.getParent();
    return dir == null ? null : dir.getPresentableUrl();
  }
}
