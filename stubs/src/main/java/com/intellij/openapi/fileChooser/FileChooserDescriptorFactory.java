// Stand-in for the host: FileChooserDescriptorFactory, common file chooser descriptors.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  /** A folder, or a file of the given type. */
  public static @NotNull FileChooserDescriptor createSingleFileOrFolderDescriptor(@NotNull FileType fileType) {
    return new FileChooserDescriptor(true, true, false, false, false, false) {
      @Override
      public boolean isFileSelectable(@NotNull VirtualFile file) {
        return file.isDirectory() || file.getFileType() == fileType;
      }
    };
  }
}
