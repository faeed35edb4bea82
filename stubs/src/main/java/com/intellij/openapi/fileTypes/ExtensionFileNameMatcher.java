// Stand-in for the host: ExtensionFileNameMatcher, matches the file names with one extension.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class ExtensionFileNameMatcher implements FileNameMatcher {
  private final String myDotExtension;

  public ExtensionFileNameMatcher(@NotNull String extension) {
    myDotExtension = "." + extension;
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    String name = fileName.toString();
    // Unlike IntelliJ's matcher, case counts here, and a name that is only the dot and extension
    // fails.
    return name.endsWith(myDotExtension) && name.length() > myDotExtension.length();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExtensionFileNameMatcher && myDotExtension.equals(((ExtensionFileNameMatcher)o).myDotExtension);
  }

  @Override
  public int hashCode() {
    return myDotExtension.hashCode();
  }
}
