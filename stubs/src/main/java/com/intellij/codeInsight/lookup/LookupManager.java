// Stand-in for the host: the completion lists shown in editors; without a screen none is ever shown.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.Nullable;

public final class LookupManager {
  private LookupManager() {
  }

  public static @Nullable Lookup getActiveLookup(@Nullable Editor editor) {
    return null;
  }
}
