/*
 * Holds the memory profile rate as entered and turns it into go test flags when a run command is
 * built.
 */
package com.selradex.profiler.memory;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofState;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class PprofMemoryState extends PprofState {
  private String myProfileRate;

  public PprofMemoryState() {
    super(PprofMemoryConfigurationType.ID, PprofMemoryConfigurationType.getName(), GoBundle.message("go.profiler.memory.profile.prefix"));
  }

  public String getProfileRate() {
    return myProfileRate;
  }

  public void setProfileRate(String prof) {
    myProfileRate = prof;
  }

  @Override
  public void patch(@NotNull GoExecutor executor, @NotNull GoCommandLineParameter outputParameter) {
    // The profile output flag is always added, followed by the output parameter it was given.
    executor.withParameters(GoCommandLineParameter.string("-test.memprofile"), outputParameter);
    // A null, empty or all-space rate adds no rate flag; otherwise the trimmed text follows the
    // flag, so " 512 " becomes -test.memprofilerate 512.
    if (!StringUtil.isEmptyOrSpaces(myProfileRate)) {
      executor.withParameters("-test.memprofilerate", myProfileRate.trim());
    }
  }
}
