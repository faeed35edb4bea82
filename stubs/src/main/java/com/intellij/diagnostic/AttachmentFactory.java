// Stand-in for the host: AttachmentFactory, makes the attachments of logged errors.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class AttachmentFactory {
  private AttachmentFactory() {
  }

  /** The file's path and its text, or the reason it could not be read. */
  public static @NotNull Attachment createAttachment(@NotNull VirtualFile file) {
    String content;
    try {
      content = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      content = "cannot read the file: " + e.getMessage();
    }
    return new Attachment(file.getPath(), content);
  }
}
