// Stand-in for the host: FileTypeDescriptor, a chooser of one file with one of the given extensions.
package com.intellij.openapi.fileChooser;

import java.util.List;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FileTypeDescriptor extends FileChooserDescriptor {
  private final List<String> myExtensions;

  public FileTypeDescriptor(@Nls @NotNull String title, @NotNull String @NotNull ... extensions) {
    super(true, false, false, true, false, false);
    setTitle(title);
    myExtensions = List.of(extensions);
  }

  @Override
  public boolean isFileSelectable(@NotNull VirtualFile file) {
    return !file.isDirectory() && myExtensions.contains(file.getExtension());
  }
}
