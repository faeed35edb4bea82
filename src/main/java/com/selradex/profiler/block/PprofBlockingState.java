/*
 * Holds the blocking profiler's optional profile rate and adds the Go test flags for blocking
 * profiling to an executor's command line.
 */
package com.selradex.profiler.block;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofState;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class PprofBlockingState extends PprofState {
  private String myProfileRate;

  public PprofBlockingState() {
    super(PprofBlockingConfigurationType.ID, PprofBlockingConfigurationType.getName(), GoBundle.message("go.profiler.blocking.profile.prefix"));
  }

  public String getProfileRate() {
    return myProfileRate;
  }

  public void setProfileRate(String profileRate) {
    this.myProfileRate = profileRate;
  }

  @Override
  public void patch(@NotNull GoExecutor executor, @NotNull GoCommandLineParameter outputParameter) {
    // The block profile flag is always added, followed by the output location.
    executor.withParameters(GoCommandLineParameter.string("-test.blockprofile"), outputParameter);
    // A null or blank rate adds no rate flag; a rate of " 100 " adds -test.blockprofilerate 100.
    if (!StringUtil.isEmptyOrSpaces(myProfileRate)) {
      executor.withParameters("-test.blockprofilerate", myProfileRate.trim());
    }
  }
}
