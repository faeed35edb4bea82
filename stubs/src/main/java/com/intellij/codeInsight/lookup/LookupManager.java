// Stand-in for the host: the completion lists open in editors.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.Nullable;

public final class LookupManager {
  private LookupManager() {
  }

  /** The completion list open in the editor (see {@link LookupImpl}), or null. */
  public static @Nullable Lookup getActiveLookup(@Nullable Editor editor) {
    return editor == null ? null : LookupImpl.getActiveLookup(editor);
  }
}
