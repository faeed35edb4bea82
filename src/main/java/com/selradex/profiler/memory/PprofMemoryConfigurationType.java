/*
 * Registers the memory profiler run configuration type and passes its id, localized name and icon
 * to PprofConfigurationType. It also creates the template state and the settings editor for that
 * type.
 */
package com.selradex.profiler.memory;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PprofMemoryConfigurationType extends PprofConfigurationType<PprofMemoryState> {
  public static final String ID = "PprofMemoryConfigurationType";

  public PprofMemoryConfigurationType() {
    super(ID, getName(), AllIcons.Actions.Profile, "Memory_profiler");
  }

  @NotNull
  @Override
  public PprofMemoryState getTemplateState() {
    // Returns a fresh state on each call, so templates never share a rate value.
    return new PprofMemoryState();
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull PprofMemoryState state) {
    // The editor writes into this same state instance when it is applied.
    return new PprofMemoryConfigurable(state);
  }

  @NotNull
  @Override
  protected Class<PprofMemoryState> getStateClass() {
    return PprofMemoryState.class;
  }

  @NotNull
  @Nls
  public static String getName() {
    return GoBundle.message("go.profiler.memory.profiler.name");
  }
}
