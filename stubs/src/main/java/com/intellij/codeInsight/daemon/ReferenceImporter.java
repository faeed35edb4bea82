// Stand-in for the host: adds the import an unresolved reference needs.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface ReferenceImporter {
  /** Imports what the reference at the caret needs; whether anything was imported. */
  boolean autoImportReferenceAtCursor(@NotNull Editor editor, @NotNull PsiFile file);

  boolean isAddUnambiguousImportsOnTheFlyEnabled(@NotNull PsiFile file);
}
