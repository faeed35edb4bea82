// Stand-in for the host: FileTypes, the file types every host knows.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public interface FileTypes {
  /**
   * A bare FileType without an icon here; IntelliJ's plain text type is a LanguageFileType with
   * one.
   */
  FileType PLAIN_TEXT = new FileType() {
    @Override
    public @NotNull String getName() {
      return "PLAIN_TEXT";
    }

    @Override
    public @NotNull String getDescription() {
      return "Plain text";
    }

    @Override
    public @NotNull String getDefaultExtension() {
      return "txt";
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return false;
    }
  };

  FileType UNKNOWN = new FileType() {
    @Override
    public @NotNull String getName() {
      return "UNKNOWN";
    }

    @Override
    public @NotNull String getDescription() {
      return "Unknown";
    }

    @Override
    public @NotNull String getDefaultExtension() {
      return "";
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return true;
    }
  };
}
