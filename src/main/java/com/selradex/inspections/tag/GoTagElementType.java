/*
 * Node types for the tag language. The constructor binds each type to GoTagLanguage, and ENTRY and
 * TEXT are the shared instances for entries and text.
 */
package com.selradex.inspections.tag;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoTagElementType extends IElementType {
  public static final GoTagElementType ENTRY = new GoTagElementType("ENTRY");
  public static final GoTagElementType TEXT = new GoTagElementType("TEXT");

  public GoTagElementType(@NonNls @NotNull String debugName) {
    super(debugName, GoTagLanguage.INSTANCE);
  }
}
