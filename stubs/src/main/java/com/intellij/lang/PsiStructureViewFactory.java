// Stand-in for the host: gives the structure view (the outline) of a file of a language.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiStructureViewFactory {
  @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile);
}
