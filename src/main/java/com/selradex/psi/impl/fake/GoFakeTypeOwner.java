/*
 * Holds a fixed GoType and file as a light element with no syntax tree of its own, so type queries
 * can be answered where no real typed element exists. getGoType ignores the context and returns
 * the stored type. The underlying type is recomputed from that type on each call, using the given
 * context.
 */
package com.selradex.psi.impl.fake;

import com.selradex.GoLanguage;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.light.LightElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFakeTypeOwner extends LightElement implements GoTypeOwner {
  @NotNull private final GoType myType;
  @NotNull private final PsiFile myFile;

  public GoFakeTypeOwner(@NotNull PsiManager manager, @NotNull GoType type, @NotNull PsiFile file) {
    // The language is always Go, whatever the language of the supplied file.
    super(manager, GoLanguage.INSTANCE);
    myType = type;
    myFile = file;
  }

  @Override
  public @NotNull PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public @NotNull GoType getGoType(@Nullable ResolveState context) {
    return myType;
  }

  @Override
  public @Nullable GoType getGoUnderlyingType(@Nullable ResolveState context) {
    return myType.getUnderlyingType(context);
  }

  @Override
  public String toString() {
    // Only the type's presentation text and the file name are shown, which keeps the output short.
    return "GoFakeTypeOwner{myType=" + myType.getPresentationText() + ", myFile=" + myFile.getName() + "}";
  }

  @Override
  public boolean shouldGoDeeper() {
    return false;
  }
}
