// Stand-in for the host: an action handler that tells whether it fits the quick list in a context.
package com.intellij.lang;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface ContextAwareActionHandler {
  boolean isAvailableForQuickList(@NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext dataContext);
}
