/*
 * Registers the blocking profiler as a pprof configuration type. It passes the type's ID,
 * localized name, profile icon and a fixed identifier string to the base class, and ties the type
 * to PprofBlockingState and its form.
 */
package com.selradex.profiler.block;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PprofBlockingConfigurationType extends PprofConfigurationType<PprofBlockingState> {
  @NonNls public static final String ID = "PprofBlockingConfigurationType";

  public PprofBlockingConfigurationType() {
    super(ID, getName(), AllIcons.Actions.Profile, "Blocking_profiler");
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull PprofBlockingState state) {
    // Each call wraps the given state in a new form, so applying that form writes straight into
    // this state object.
    return new PprofBlockingConfigurable(state);
  }

  @NotNull
  @Override
  public PprofBlockingState getTemplateState() {
    // The template is a fresh state with no profile rate set.
    return new PprofBlockingState();
  }

  @NotNull
  @Override
  protected Class<PprofBlockingState> getStateClass() {
    return PprofBlockingState.class;
  }

  @NotNull
  @Nls
  public static String getName() {
    return GoBundle.message("go.profiler.blocking.profiler.name");
  }
}
