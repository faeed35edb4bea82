// Stand-in for the host: the place that completion candidates are weighed against.
package com.intellij.psi.util;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class ProximityLocation extends UserDataHolderBase {
  private final PsiElement myPosition;

  public ProximityLocation(@Nullable PsiElement position) {
    myPosition = position;
  }

  @Nullable
  public PsiElement getPosition() {
    return myPosition;
  }
}
