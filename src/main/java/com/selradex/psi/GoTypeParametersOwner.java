/*
 * Lets a composite element expose its type parameter list, which may be null.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTypeParametersOwner extends GoCompositeElement {
  @Nullable
  GoTypeParameters getTypeParameters();
}
