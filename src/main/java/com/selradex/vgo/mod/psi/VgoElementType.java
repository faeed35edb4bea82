/*
 * Element type for this language's composite nodes, tagging each node type with
 * VgoLanguage.INSTANCE and a debug name.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.VgoLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VgoElementType extends IElementType {
  public VgoElementType(@NotNull @NonNls String debugName) {
    super(debugName, VgoLanguage.INSTANCE);
  }
}
