/*
 * Keeps per-project dep settings, an integration flag and an executable path, in the workspace
 * file through the platform's persistent-state mechanism. Callers get the one service instance for
 * a project via getInstance and read or change the single state object it owns. Changing the
 * integration flag notifies DEP_INTEGRATION_TOPIC subscribers on the project's message bus so they
 * can react to the toggle.
 */
package com.selradex.dep;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.NotNull;

/**
 * The state is written to the project's workspace file under the name GoDepProject.
 */
@State(name = "GoDepProject", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
@Service
public final class GoDepProjectSettings implements PersistentStateComponent<GoDepProjectSettings.GoDepProjectSettingsState> {
  /**
   * Subscribers get a bare changed() call with no value, so they must call isIntegrationEnabled to
   * learn the new setting.
   */
  public static final Topic<IntegrationListener> DEP_INTEGRATION_TOPIC = 
    Topic.create("dep integration toggled", IntegrationListener.class);

  private final GoDepProjectSettingsState myState = new GoDepProjectSettingsState();
  private final Project myProject;

  public GoDepProjectSettings(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static GoDepProjectSettings getInstance(@NotNull Project project) {
    return project.getService(GoDepProjectSettings.class);
  }

  public void setIntegrationEnabled(boolean enabled) {
    // A message is published only on an actual change, so setting the flag to its current value
    // notifies no one.
    if (myState.integrationEnabled != enabled) {
      myState.integrationEnabled = enabled;
      // syncPublisher delivers the event to listeners before this method returns.
      myProject.getMessageBus().syncPublisher(DEP_INTEGRATION_TOPIC).changed();
    }
  }

  public boolean isIntegrationEnabled() {
    return myState.integrationEnabled;
  }

  public void setExecutablePath(@NotNull String depExecutablePath) {
    myState.executablePath = depExecutablePath;
  }

  @NotNull
  public String getExecutablePath() {
    return myState.executablePath;
  }

  @Override
  @NotNull
  public GoDepProjectSettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull GoDepProjectSettingsState state) {
    // The loaded values are copied into the existing myState, so getState keeps returning the same
    // object after a load.
    XmlSerializerUtil.copyBean(state, myState);
  }

  public interface IntegrationListener {
    void changed();
  }

  @SuppressWarnings("PublicField")
  static class GoDepProjectSettingsState {
    @Tag("integration-enabled")
    public boolean integrationEnabled;
    
    /**
     * The path starts as an empty string rather than null.
     */
    @Tag("exec-path")
    public String executablePath = "";
  }
}
