/*
 * Element types for the GoTime language. TEXT and PLACEHOLDER are both created through the
 * constructor, which ties them to GoTimeLanguage.INSTANCE.
 */
package com.selradex.inspections.time;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoTimeElementType extends IElementType {
  public static final GoTimeElementType TEXT = new GoTimeElementType("TEXT");
  public static final GoTimeElementType PLACEHOLDER = new GoTimeElementType("PLACEHOLDER");

  public GoTimeElementType(@NonNls @NotNull String debugName) {
    super(debugName, GoTimeLanguage.INSTANCE);
  }
}
