// Stand-in for the host: EditorHelper, opens an element in an editor (there is no editor without a screen).
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorHelper {
  private EditorHelper() {
  }

  public static @Nullable Editor openInEditor(@NotNull PsiElement element) {
    return null;
  }
}
