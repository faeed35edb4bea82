/*
 * Base element type for Go tokens, bound to the Go language under the given debug name.
 */
package com.selradex.psi;

import com.selradex.GoLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoTokenType extends IElementType {
  public GoTokenType(@NonNls @NotNull String debug) {
    super(debug, GoLanguage.INSTANCE);
  }
}
