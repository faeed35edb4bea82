// Stand-in for the host: the registered rename handlers.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenameHandlerRegistry {
  private static final ExtensionPointName<RenameHandler> EP_NAME = ExtensionPointName.create("com.intellij.renameHandler");
  private static final RenameHandlerRegistry INSTANCE = new RenameHandlerRegistry();

  public static @NotNull RenameHandlerRegistry getInstance() {
    return INSTANCE;
  }

  /** The first registered handler that renames in the context, or null. */
  public @Nullable RenameHandler getRenameHandler(@NotNull DataContext dataContext) {
    for (RenameHandler handler : EP_NAME.getExtensionList()) {
      if (handler.isRenaming(dataContext)) return handler;
    }
    return null;
  }
}
