/*
 * Supplies the shared behaviour of pprof profiler configuration types. It returns the id, display
 * name, icon and help topic that a subclass passes in, puts every such type in one settings group,
 * and saves and loads states with the XML bean serializer. Subclasses supply a template state and
 * the concrete state class. copyState fills a fresh template from an existing state, and readState
 * rebuilds a state of that class from XML. Profiling is offered only through the starter: it needs
 * a non-default project with at least one Go module and a buildable Go test run configuration,
 * while createAttacher always returns null.
 */
package com.selradex.profiler;

import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.configurations.ProfilerAttacher;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import com.intellij.profiler.api.configurations.ProfilerStarter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.xmlb.XmlSerializer;
import com.intellij.util.xmlb.XmlSerializerUtil;

import javax.swing.Icon;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PprofConfigurationType<T extends PprofState> implements ProfilerConfigurationType<T> {
  /**
   * Returned by getLanguageSettingsGroup for every subclass, so all pprof types share one settings
   * group.
   */
  @NonNls public static final String PROFILER_SETTINGS_GROUP_ID = "Go Profiler Group";
  private final String myId;
  private final String myDisplayName;
  private final Icon myIcon;
  private final String myHelpTopic;

  protected PprofConfigurationType(@NotNull @NonNls String id, @NotNull String displayName, @NotNull Icon icon, @Nullable String helpTopic) {
    myId = id;
    myDisplayName = displayName;
    myIcon = icon;
    myHelpTopic = helpTopic;
  }

  @Override
  @NotNull
  public String getId() {
    return myId;
  }

  @NotNull
  public String getDisplayName() {
    return myDisplayName;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return myIcon;
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public @Nullable ProfilerAttacher createAttacher(@NotNull T state) {
    return null;
  }

  @NotNull
  @Override
  public String getLanguageSettingsGroup() {
    return PROFILER_SETTINGS_GROUP_ID;
  }

  @Override
  @NotNull
  public T copyState(@NotNull T state) {
    // Copying onto a template means any property that copyBean cannot set stays at the template's
    // value, while the rest is taken from state.
    T newState = getTemplateState();
    XmlSerializerUtil.copyBean(state, newState);
    return newState;
  }


  @NotNull
  protected abstract Class<T> getStateClass();

  @NotNull
  @Override
  public T readState(@NotNull Element element) {
    return XmlSerializer.deserialize(element, getStateClass());
  }

  @Override
  public @Nullable Element writeState(@NotNull T state) {
    return XmlSerializer.serialize(state);
  }

  @Override
  public @Nullable ProfilerStarter createStarter(@NotNull T state) {
    return new ProfilerStarter() {
      @Override
      public boolean isApplicable(@NotNull Project project) {
        // Both checks must pass: the default project is excluded, and the project must contain at
        // least one Go module.
        return !project.isDefault() && !GoSdkUtil.getGoModules(project).isEmpty();
      }

      @Override
      public boolean canRun(@NotNull RunProfile profile) {
        // tryCast gives null for any other kind of run profile, so only buildable Go test
        // configurations can be profiled.
        GoTestRunConfiguration configuration = ObjectUtils.tryCast(profile, GoTestRunConfiguration.class);
        return configuration != null && configuration.isBuildable();
      }
    };
  }
}
