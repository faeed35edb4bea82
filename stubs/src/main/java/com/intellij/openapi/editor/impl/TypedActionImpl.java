// Stand-in for the host: TypedActionImpl, the host's TypedAction.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.actionSystem.TypedAction;
import org.jetbrains.annotations.NotNull;

public class TypedActionImpl extends TypedAction {
  private final DefaultRawTypedHandler myDefaultRawTypedHandler = new DefaultRawTypedHandler();

  public @NotNull DefaultRawTypedHandler getDefaultRawTypedHandler() {
    return myDefaultRawTypedHandler;
  }
}
