// Stand-in for the host: FileChooser, lets the user choose files (there is no screen to choose on).
package com.intellij.openapi.fileChooser;

import java.awt.Component;
import java.util.List;
import java.util.function.Consumer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooser {
  private FileChooser() {
  }

  /** Without a screen the choice is cancelled at once. */
  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                 @Nullable Component parent, @Nullable VirtualFile toSelect,
                                 @NotNull Consumer<? super List<VirtualFile>> callback) {
    if (callback instanceof FileChooserConsumer) ((FileChooserConsumer)callback).cancelled();
  }

  public interface FileChooserConsumer extends Consumer<List<VirtualFile>> {
    void consume(List<VirtualFile> files);

    @Override
    default void accept(List<VirtualFile> files) {
      consume(files);
    }

    void cancelled();
  }
}
