/*
 * Composite channel type node. The element type, arrow and chan tokens are optional, while
 * getDirection always yields a ChannelDirection value.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoChannelType extends GoType, GoOptionalRawTypeOwner, GoCompositeType {
  @Nullable
  GoType getType();

  @Nullable
  PsiElement getArrow();

  @Nullable
  PsiElement getChan();

  @NotNull
  GoPsiImplUtil.ChannelDirection getDirection();
}
