package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A statement; declarations inside function bodies are statements too.
 */
public interface GoStatement extends GoCompositeElement {
  @Nullable
  GoBlock getBlock();

  @Nullable
  GoConstDeclaration getConstDeclaration();

  @Nullable
  GoTypeDeclaration getTypeDeclaration();

  @Nullable
  GoVarDeclaration getVarDeclaration();
}
