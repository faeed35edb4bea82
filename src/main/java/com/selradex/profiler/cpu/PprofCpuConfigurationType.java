/*
 * Registers the CPU profiler as a pprof configuration type, pairing its ID, localized name and
 * profile icon with PprofCpuState and an empty settings form.
 */
package com.selradex.profiler.cpu;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

final class PprofCpuConfigurationType extends PprofConfigurationType<PprofCpuState> {
  @NonNls public static final String ID = "PprofCpuConfigurationType";

  public PprofCpuConfigurationType() {
    super(ID, getName(), AllIcons.Actions.Profile, "CPU_Profiler");
  }

  @NotNull
  @Override
  public PprofCpuState getTemplateState() {
    // The template holds only the ID, name and file prefix that the PprofCpuState constructor
    // sets.
    return new PprofCpuState();
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull PprofCpuState state) {
    // The state is ignored because the CPU form has no fields to bind to it.
    return new PprofCpuConfigurable();
  }

  @NotNull
  @Override
  protected Class<PprofCpuState> getStateClass() {
    return PprofCpuState.class;
  }

  @NotNull
  @Nls
  public static String getName() {
    return GoBundle.message("go.profiler.cpu.profiler.name");
  }
}
