/*
 * Base state for one pprof profiler configuration. The configuration type id and the dump-name
 * prefix are fixed at construction. The display name is persisted as the XML attribute "name" and
 * can be changed through its setter. Subclasses implement patch to adjust the Go executor and
 * build parameters for their kind of profiling.
 */
package com.selradex.profiler;

import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PprofState implements ProfilerConfigurationState {

  private final String myConfigurationTypeId;
  private String myDisplayName;
  private final String myProfilerDumpPrefix; // to name results of profiling

  protected PprofState(@NotNull String configurationId, @Nls @NotNull String name, @NotNull String profilerDumpPrefix) {
    myConfigurationTypeId = configurationId;
    myDisplayName = name;
    myProfilerDumpPrefix = profilerDumpPrefix;
  }

  @NotNull
  @Override
  public String getConfigurationTypeId()  {
    return myConfigurationTypeId;
  }

  @Attribute("name")
  @Nullable
  public String getDisplayName() {
    return myDisplayName;
  }

  public void setDisplayName(@Nullable String displayName) {
    myDisplayName = displayName;
  }

  @NotNull
  String getProfilerDumpName(@NotNull String runConfigurationName) {
    // With prefix "P" and run configuration "build", the dump name is P 'build'.
    return myProfilerDumpPrefix  + " '" + runConfigurationName + "'";
  }

  public abstract void patch(@NotNull GoExecutor runningExecutor, @NotNull GoCommandLineParameter buildParams);
}
