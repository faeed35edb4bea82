/*
 * Element type bound to the Go language and labelled by the given debug name.
 */
package com.selradex.psi;

import com.selradex.GoLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoCompositeElementType extends IElementType {
  public GoCompositeElementType(@NotNull String debug) {
    super(debug, GoLanguage.INSTANCE);
  }
}
