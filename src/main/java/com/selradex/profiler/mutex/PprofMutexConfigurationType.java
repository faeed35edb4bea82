/*
 * Registers the mutex profiler run configuration type and passes its id, localized name and icon
 * to PprofConfigurationType. It also creates the template state and the settings editor for that
 * type.
 */
package com.selradex.profiler.mutex;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PprofMutexConfigurationType extends PprofConfigurationType<PprofMutexState> {
  public static final String ID = "PprofMutexConfigurationType";

  public PprofMutexConfigurationType() {
    super(ID, getName(), AllIcons.Actions.Profile, "Mutex_profiler");
  }

  @NotNull
  @Override
  public PprofMutexState getTemplateState() {
    // Returns a new state on each call, so templates never share a fraction value.
    return new PprofMutexState();
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull PprofMutexState state) {
    // The editor writes into this same state instance when it is applied.
    return new PprofMutexConfigurable(state);
  }

  @NotNull
  @Override
  protected Class<PprofMutexState> getStateClass() {
    return PprofMutexState.class;
  }

  @NotNull
  @Nls
  public static String getName() {
    return GoBundle.message("go.profiler.mutex.profiler.name");
  }
}
