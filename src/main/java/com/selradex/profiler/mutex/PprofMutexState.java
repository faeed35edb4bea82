/*
 * Holds the mutex profile fraction as entered and converts it into go test flags when a run
 * command is assembled.
 */
package com.selradex.profiler.mutex;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofState;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class PprofMutexState extends PprofState {
  private String myProfileFraction;

  public PprofMutexState() {
    super(PprofMutexConfigurationType.ID, PprofMutexConfigurationType.getName(), GoBundle.message("go.profiler.mutex.profile.prefix"));
  }

  public String getProfileFraction() {
    return myProfileFraction;
  }

  public void setProfileFraction(String prof) {
    myProfileFraction = prof;
  }

  @Override
  public void patch(@NotNull GoExecutor executor, @NotNull GoCommandLineParameter outputParameter) {
    // The mutex profile output flag is always added, followed by the output parameter it was
    // given.
    executor.withParameters(GoCommandLineParameter.string("-test.mutexprofile"), outputParameter);
    // A null, empty or all-space fraction adds no fraction flag; otherwise the trimmed text
    // follows it, so " 5 " becomes -test.mutexprofilefraction 5.
    if (!StringUtil.isEmptyOrSpaces(myProfileFraction)) {
      executor.withParameters("-test.mutexprofilefraction", myProfileFraction.trim());
    }
  }
}
