// Stand-in for the host: an entry of the member chooser dialog.
package com.intellij.codeInsight.generation;

import org.jetbrains.annotations.NotNull;

public interface MemberChooserObject {
  @NotNull String getText();
}
