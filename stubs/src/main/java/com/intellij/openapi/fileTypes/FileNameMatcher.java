// Stand-in for the host: FileNameMatcher, tells which file names belong to a file type.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileNameMatcher {
  boolean acceptsCharSequence(@NotNull CharSequence fileName);
}
