// Stand-in for the host: FileChooserFactory, adds path completion to text fields.
package com.intellij.openapi.fileChooser;

import javax.swing.JTextField;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static @NotNull FileChooserFactory getInstance() {
    return INSTANCE;
  }

  /** Completion pops up on a screen; without one the field stays as it is. */
  public void installFileCompletion(@NotNull JTextField field, @NotNull FileChooserDescriptor descriptor,
                                    boolean showHidden, @Nullable Disposable parent) {
  }
}
