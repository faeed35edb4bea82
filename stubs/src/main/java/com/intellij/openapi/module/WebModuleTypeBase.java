// Stand-in for the host: WebModuleTypeBase, the module type of web (plain folder) modules.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public abstract class WebModuleTypeBase<T> extends ModuleType<T> {
  public static final String WEB_MODULE = "WEB_MODULE";

  private static final WebModuleTypeBase<?> INSTANCE = new WebModuleTypeBase<Object>() {
    @Override
    public @NotNull Object createModuleBuilder() {
      // Throws here, where the IDE's web module type returns a module builder.
      throw new UnsupportedOperationException("The plain web module type has no module builder");
    }
  };

  protected WebModuleTypeBase() {
    super(WEB_MODULE);
  }

  public static @NotNull WebModuleTypeBase<?> getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getName() {
    return "Web Module";
  }

  @Override
  public @NotNull String getDescription() {
    return "A module of web files";
  }
}
