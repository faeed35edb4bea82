// Stand-in for the host: PsiElementRenderingInfo, how a PSI element is shown in a chooser list.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElementRenderingInfo<T extends PsiElement> {
  @Nullable Icon getIcon(@NotNull T element);

  @NotNull String getPresentableText(@NotNull T element);

  @Nullable String getContainerText(@NotNull T element);
}
