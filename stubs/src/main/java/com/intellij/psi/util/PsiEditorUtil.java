// Stand-in for the host: finds the editor that shows a PSI element.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiEditorUtil {
  public interface Service {
    @Nullable
    Editor findEditorByPsiElement(@NotNull PsiElement element);

    @NotNull
    static Service getInstance() {
      throw new UnsupportedOperationException("no editors in this host");
    }
  }
}
