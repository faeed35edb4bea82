// Stand-in for the host: FileTemplate, a named template for new files: an extension and a text with ${NAME} placeholders.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public final class FileTemplate {
  private final String myName;
  private final String myExtension;
  private final String myText;

  public FileTemplate(@NotNull String name, @NotNull String extension, @NotNull String text) {
    myName = name;
    myExtension = extension;
    myText = text;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getExtension() {
    return myExtension;
  }

  public @NotNull String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myName + "." + myExtension;
  }
}
