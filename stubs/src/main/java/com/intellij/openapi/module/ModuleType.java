// Stand-in for the host: ModuleType, a kind of module (with its id, name, icon and builder).
package com.intellij.openapi.module;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleType<T> {
  private final String myId;

  protected ModuleType(@NonNls @NotNull String id) {
    myId = id;
  }

  public abstract @NotNull T createModuleBuilder();

  public abstract @Nls @NotNull String getName();

  public abstract @Nls @NotNull String getDescription();

  public @Nullable Icon getIcon() {
    return null;
  }

  public final @NotNull String getId() {
    return myId;
  }

  /** The type of a module; every module of the stand-in host has the default module type. */
  public static @NotNull ModuleType<?> get(@NotNull Module module) {
    return ModuleTypeManager.getInstance().getDefaultModuleType();
  }
}
