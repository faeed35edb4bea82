// Stand-in for the host: FileEditor, an editor of a file shown in a tab.
package com.intellij.openapi.fileEditor;

import javax.swing.JComponent;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileEditor extends UserDataHolder, Disposable {
  @NotNull JComponent getComponent();

  @Nullable VirtualFile getFile();

  boolean isValid();
}
