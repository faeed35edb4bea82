/*
 * Project service that stores the Go modules integration settings in the workspace file: the
 * integration flag, the auto-vendoring flag and an environment map. Each setter acts only on a
 * real change. It hands GoLibrariesUtil.updateLibraries one action that mutates the state and one
 * that publishes VGO_INTEGRATION_TOPIC. Listeners get a bare changed() call with no detail of what
 * changed. loadState moves the legacy proxy value into the environment map.
 */
package com.selradex.vgo.configuration;

import com.selradex.GoLibrariesUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "VgoProject", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class VgoProjectSettings implements PersistentStateComponent<VgoProjectSettings.VgoProjectSettingsState> {
  public static final Topic<IntegrationListener> VGO_INTEGRATION_TOPIC = Topic.create("vgo integration toggled", IntegrationListener.class);
  /**
   * The single state object: returned by getState, filled by loadState and never replaced.
   */
  private final VgoProjectSettingsState myState;
  private final Project myProject;

  public interface IntegrationListener {
    void changed();
  }

  public VgoProjectSettings(@NotNull Project project) {
    myState = new VgoProjectSettingsState();
    myProject = project;
  }

  public static @NotNull VgoProjectSettings getInstance(@NotNull Project project) {
    return project.getService(VgoProjectSettings.class);
  }

  public void setIntegrationEnabled(boolean enabled) {
    // Setting the current value does nothing, with no library update and no event.
    if (myState.integrationEnabled != enabled) {
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.integrationEnabled = enabled,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  public boolean isIntegrationEnabled() {
    return myState.integrationEnabled;
  }

  public void setAutoVendoringMode(boolean enabled) {
    if (myState.autoVendoringMode != enabled) {
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.autoVendoringMode = enabled,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  public boolean isAutoVendoringMode() {
    return myState.autoVendoringMode;
  }

  public void setEnvironment(@NotNull Map<String, String> environment) {
    if (!environment.equals(myState.environment)) {
      // Copied so that later edits to the caller's map cannot change the stored state.
      var environmentCopy = new HashMap<>(environment);
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.environment = environmentCopy,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  public @NotNull Map<String, String> getRawEnvironment() {
    // The environment exactly as stored, read-only and with no home expansion.
    return ContainerUtil.unmodifiableOrEmptyMap(myState.environment);
  }

  public @NotNull Map<String, String> getEnvironment() {
    // Works on a copy, and a non-empty GOMODCACHE is replaced by its expanded form. For example, a
    // stored "~/gomod" becomes the expanded path, while a stored "" is not replaced and stays ""
    // in the result.
    @NotNull Map<String, String> env = new HashMap<>(myState.environment);
    Optional.ofNullable(getGoModCache()).ifPresent(v -> env.put(VgoEnvironmentVariable.GOMODCACHE.getName(), v));
    return env;
  }

  public @Nullable String getGoModCache() {
    @NotNull Map<String, String> env = getRawEnvironment();
    String v = env.get(VgoEnvironmentVariable.GOMODCACHE.getName());
    // Null or empty gives null. If expansion returns an empty string, the raw value is used
    // instead.
    return StringUtil.isEmpty(v) ? null : StringUtil.defaultIfEmpty(FileUtil.expandUserHome(v), v);
  }

  @Override
  public @Nullable VgoProjectSettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull VgoProjectSettingsState state) {
    // Copies the loaded fields into the existing myState, so references to it stay valid.
    XmlSerializerUtil.copyBean(state, myState);
    // move a legacy proxy setting into the environment
    if (StringUtil.isNotEmpty(myState.proxy)) {
      myState.environment.putIfAbsent(VgoEnvironmentVariable.GOPROXY.getName(), myState.proxy);
      myState.proxy = "";
    }
  }

  static class VgoProjectSettingsState {
    @Tag("integration-enabled")
    public boolean integrationEnabled;
    @Tag("auto-vendoring-mode")
    public boolean autoVendoringMode = true;
    @Deprecated
    @Tag("vendoring-mode")
    public boolean vendoringMode;
    @Tag("environment")
    public Map<String, String> environment = new HashMap<>();
    @Deprecated
    @Tag("proxy")
    public String proxy = "";
  }
}
