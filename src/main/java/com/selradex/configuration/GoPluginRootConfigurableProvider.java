/*
 * Supplies the Go root settings page, offered only when PlatformUtils.isSelraDex() returns false;
 * each createConfigurable call builds a new GoRootConfigurable.
 */
package com.selradex.configuration;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.Nullable;

public class GoPluginRootConfigurableProvider extends ConfigurableProvider {
  @Nullable
  @Override
  public Configurable createConfigurable() {
    return new GoRootConfigurable();
  }

  @Override
  public boolean canCreateConfigurable() {
    return !PlatformUtils.isSelraDex();
  }
}
