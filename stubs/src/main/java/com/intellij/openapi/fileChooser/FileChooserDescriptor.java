// Stand-in for the host: FileChooserDescriptor, what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

import java.util.ArrayList;
import java.util.List;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseJarsAsFiles;
  private final boolean myChooseJarContents;
  private final boolean myChooseMultiple;
  private final List<VirtualFile> myRoots = new ArrayList<>();
  private String myTitle = "";
  private boolean myShowFileSystemRoots = true;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars;
    myChooseJarsAsFiles = chooseJarsAsFiles;
    myChooseJarContents = chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public @Nls String getTitle() {
    return myTitle;
  }

  public void setTitle(@Nls String title) {
    myTitle = title;
  }

  public void setRoots(@NotNull List<? extends VirtualFile> roots) {
    myRoots.clear();
    myRoots.addAll(roots);
  }

  public @NotNull FileChooserDescriptor withShowFileSystemRoots(boolean showFileSystemRoots) {
    myShowFileSystemRoots = showFileSystemRoots;
    return this;
  }

  /** Whether the file may be chosen: a folder when folders may be, a plain file when files may be. */
  public boolean isFileSelectable(@NotNull VirtualFile file) {
    return file.isDirectory() ? myChooseFolders : myChooseFiles;
  }

  /** Throws when the chosen files cannot be accepted; its message tells why. */
  public void validateSelectedFiles(VirtualFile @NotNull [] files) throws Exception {
  }
}
