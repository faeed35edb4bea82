// Stand-in for the host: ExactFileNameMatcher, matches one whole file name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;

  public ExactFileNameMatcher(@NotNull String fileName) {
    myFileName = fileName;
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    // Case always counts here; IntelliJ's matcher can also be built to ignore case.
    return myFileName.contentEquals(fileName);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExactFileNameMatcher && myFileName.equals(((ExactFileNameMatcher)o).myFileName);
  }

  @Override
  public int hashCode() {
    return myFileName.hashCode();
  }
}
