/*
 * One retracted entry, holding a nullable version range and a nullable single version token.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface VgoRetractSpec extends PsiElement {

  @Nullable
  VgoVersionRange getVersionRange();

  @Nullable
  PsiElement getVersion();

}
