/*
 * Describes the CPU profiler's run state, which has no settings of its own. Its patch only adds
 * the CPU profile flag, followed by the output location, to the Go test command line.
 */
package com.selradex.profiler.cpu;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofState;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;

import org.jetbrains.annotations.NotNull;

public class PprofCpuState extends PprofState {

  public PprofCpuState() {
    super(PprofCpuConfigurationType.ID, PprofCpuConfigurationType.getName(), GoBundle.message("go.profiler.cpu.profile.prefix"));
  }

  @Override
  public void patch(@NotNull GoExecutor executor, @NotNull GoCommandLineParameter outputParameter) {
    executor.withParameters(GoCommandLineParameter.string("-test.cpuprofile"), outputParameter);
  }
}
