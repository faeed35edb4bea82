// Stand-in for the host: BrowseFolderRunnable, the action of a browse button (choose a file, put its path in a field).
package com.intellij.openapi.ui;

import javax.swing.JComponent;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowseFolderRunnable<T extends JComponent> implements Runnable {
  public BrowseFolderRunnable(@Nullable @Nls String title, @Nullable @Nls String description, @Nullable Project project,
                              @NotNull FileChooserDescriptor fileChooserDescriptor, @Nullable T component,
                              @NotNull TextComponentAccessor<? super T> accessor) {
  }

  /** The chooser dialog needs a screen; the stand-in host has none, so nothing is chosen. */
  @Override
  public void run() {
  }
}
