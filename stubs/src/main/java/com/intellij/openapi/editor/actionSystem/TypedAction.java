// Stand-in for the host: TypedAction, the editor action run for each typed char.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.impl.TypedActionImpl;
import org.jetbrains.annotations.NotNull;

public abstract class TypedAction {
  private static final TypedAction INSTANCE = new TypedActionImpl();

  public static @NotNull TypedAction getInstance() {
    return INSTANCE;
  }
}
