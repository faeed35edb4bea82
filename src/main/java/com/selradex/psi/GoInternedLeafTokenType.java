/*
 * Token type with fixed text, so getInternedChars returns the debug name it was built with.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

public class GoInternedLeafTokenType extends GoTokenType {
  public GoInternedLeafTokenType(@NotNull String tokenChars) {
    super(tokenChars);
  }

  @NotNull
  public String getInternedChars() {
    return toString();
  }
}
