// Stand-in for the host: FilePathMacro, $FilePath$, the local path of the current file.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilePathMacro extends Macro implements PathMacro {
  @Override
  public @NotNull String getName() {
    return "FilePath";
  }

  @Override
  public @NotNull String getDescription() {
    // Fixed English text here; the platform takes descriptions from its message bundle.
    return "File path";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    return file == null ? null : file.getPresentableUrl();
  }
}
