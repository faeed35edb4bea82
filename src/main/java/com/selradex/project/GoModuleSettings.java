/*
 * Holds a module's Go settings (the Go-support flag, a three-state vendoring choice and the build
 * target) in one state bean that the platform persists through getState and loadState. Each setter
 * writes the bean only when the value differs. Then, unless the module is disposed, it publishes
 * the change synchronously on the project message bus under its own topic, so listeners see the
 * new value already stored.
 */
package com.selradex.project;

import com.selradex.configuration.GoLibrariesConfigurableProvider;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThreeState;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.XmlSerializerUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Per-module Go settings: whether Go support is on and the build target.
 */
@State(name = "Go")
@Service
public class GoModuleSettings implements PersistentStateComponent<GoModuleSettings.GoModuleSettingsState> {
  /**
   * The setters below call the subscribers of these three topics; syncPublisher runs them on the
   * calling thread before the setter returns.
   */
  public static final Topic<GoSupportListener> GO_SUPPORT_TOPIC = Topic.create("go support changes", GoSupportListener.class);
  public static final Topic<BuildTargetListener> BUILD_TARGET_TOPIC = Topic.create("build target changes", BuildTargetListener.class);
  public static final Topic<VendoringListener> VENDORING_TOPIC = Topic.create("vendoring changes", VendoringListener.class);

  /**
   * This is the one state object for the service's whole life. loadState copies into it rather
   * than replacing it, so getState keeps returning the same instance.
   */
  @NotNull private final GoModuleSettingsState myState = new GoModuleSettingsState();
  @NotNull private final Module myModule;

  public GoModuleSettings(@NotNull Module module) {
    myModule = module;
  }

  public static GoModuleSettings getInstance(@NotNull Module module) {
    return module.getService(GoModuleSettings.class);
  }

  public boolean isGoSupportEnabled() {
    return myState.goSupportEnabled;
  }

  /**
   * Setting the current value again publishes nothing, and this setter passes false for
   * batchUpdate.
   */
  public void setGoSupportEnabled(boolean goSupportEnabled) {
    if (myState.goSupportEnabled != goSupportEnabled) {
      myState.goSupportEnabled = goSupportEnabled;
      if (!myModule.isDisposed()) {
        myModule.getProject().getMessageBus().syncPublisher(GO_SUPPORT_TOPIC).changed(myModule, false);
      }
    }
  }

  /**
   * Whether vendor directories are used by an SDK where that is an experiment (Go 1.5); UNSURE
   * leaves it to the environment (GO15VENDOREXPERIMENT).
   */
  @NotNull
  public ThreeState getVendoringEnabled() {
    return myState.vendoringEnabled;
  }

  public void setVendoringEnabled(@NotNull ThreeState vendoringEnabled) {
    if (myState.vendoringEnabled != vendoringEnabled) {
      myState.vendoringEnabled = vendoringEnabled;
      if (!myModule.isDisposed()) {
        myModule.getProject().getMessageBus().syncPublisher(VENDORING_TOPIC).changed(myModule);
      }
    }
  }

  @NotNull
  public GoBuildTargetSettings getBuildTargetSettings() {
    return myState.buildTargetSettings;
  }

  /**
   * The values are compared with equals, so an equal but distinct settings object neither replaces
   * the stored one nor notifies listeners.
   */
  public void setBuildTargetSettings(@NotNull GoBuildTargetSettings buildTargetSettings) {
    if (!buildTargetSettings.equals(myState.buildTargetSettings)) {
      myState.buildTargetSettings = buildTargetSettings;
      if (!myModule.isDisposed()) {
        Project project = myModule.getProject();
        project.getMessageBus().syncPublisher(BUILD_TARGET_TOPIC).changed(myModule, false);
      }
    }
  }

  @NotNull
  @Override
  public GoModuleSettingsState getState() {
    return myState;
  }

  /**
   * Loading writes the fields directly and fires no topic, unlike the setters.
   */
  @Override
  public void loadState(@NotNull GoModuleSettingsState state) {
    XmlSerializerUtil.copyBean(state, myState);
  }

  public static void showModulesConfigurable(@NotNull Project project) {
    GoLibrariesConfigurableProvider.showModulesConfigurable(project);
  }

  public static class GoModuleSettingsState {
    /**
     * A module with no stored state starts with Go support off, vendoring UNSURE and a fresh build
     * target settings object.
     */
    public boolean goSupportEnabled;
    @NotNull public ThreeState vendoringEnabled = ThreeState.UNSURE;
    @NotNull public GoBuildTargetSettings buildTargetSettings = new GoBuildTargetSettings();
  }

  public interface GoSupportListener {
    void changed(@NotNull Module module, boolean batchUpdate);
  }

  public interface BuildTargetListener {
    void changed(@NotNull Module module, boolean batchUpdate);
  }

  public interface VendoringListener {
    void changed(@NotNull Module module);
  }
}
