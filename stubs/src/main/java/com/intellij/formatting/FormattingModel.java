// Stand-in for the host: the blocks of a file that the formatter arranges.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public interface FormattingModel {
  @NotNull Block getRootBlock();
}
