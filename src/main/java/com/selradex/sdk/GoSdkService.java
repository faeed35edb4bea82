/*
 * Keeps the project's chosen Go SDK, persisting only its home URL in the workspace file and still
 * reading the older project-file storage. getSdk lazily rebuilds the SDK from the saved URL while
 * no SDK is cached; setSdk updates both the cached SDK and the saved URL, starts a download for
 * downloading SDKs and adds non-empty SDKs to the global SDK list. When a change is announced, it
 * bumps the modification count, clears resolve caches, refreshes libraries and publishes module
 * events on the dispatch thread.
 */
package com.selradex.sdk;

import com.selradex.GoLibrariesUtil;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.sdk.download.GoDownloadSdkService;
import com.selradex.sdk.download.GoDownloadingSdk;
import com.selradex.util.GoUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "GOROOT",
  storages = {@Storage(StoragePathMacros.WORKSPACE_FILE), @Storage(value = StoragePathMacros.PROJECT_FILE, deprecated = true)}
)
@Service
public final class GoSdkService extends SimpleModificationTracker implements PersistentStateComponent<GoSdkService.GoProjectsSdkState>, GoSdkAccessor<GoSdk> {
  // Test-mode flag: when set, getSdk reports this version text with the cached SDK's home URL
  // instead of the cached SDK.
  public static final Key<String> TESTING_SDK_VERSION = Key.create("GO_TESTING_SDK_VERSION");

  private final GoProjectsSdkState myState = new GoProjectsSdkState();

  @NotNull private final Project myProject;
  // GoSdk.NULL means no SDK or not yet restored; volatile so a value set on one thread is seen by
  // readers on others.
  @NotNull private volatile GoSdk mySdk = GoSdk.NULL;

  public GoSdkService(@NotNull Project project) {
    PluginVerifier.verifyUltimatePlugin();
    myProject = project;
  }

  public static GoSdkService getInstance(@NotNull Project project) {
    return project.getService(GoSdkService.class);
  }

  @Override
  @NotNull
  public GoSdk getSdk(@Nullable Module module) {
    // A disposed module gets NULL rather than the project SDK.
    if (module != null && module.isDisposed()) {
      return GoSdk.NULL;
    }
    String goRootUrl = myState.goRootUrl;
    // Lazy restore after loadState, with notify off so it neither asserts the dispatch thread nor
    // publishes events; it still rewrites goRootUrl from the rebuilt SDK's home URL.
    if (mySdk == GoSdk.NULL && StringUtil.isNotEmpty(goRootUrl)) {
      setSdk(GoSdk.fromUrl(goRootUrl), false);
    }

    Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode()) {
      String testSdkVersion = TestModeFlags.get(TESTING_SDK_VERSION);
      if (testSdkVersion != null) {
        // A new GoSdkImpl is built on every call; mySdk itself is not changed.
        return new GoSdkImpl(mySdk.getHomeUrl(), testSdkVersion, null);
      }
    }

    return mySdk;
  }

  /**
   * @deprecated use {@link GoSdkService#setSdk(GoSdk)}
   */
  @Deprecated
  public void setSdkHomePath(@Nullable String homePath) {
    setSdk(GoSdk.fromHomePath(homePath));
  }

  @Override
  public void setSdk(@NotNull GoSdk sdk) {
    setSdk(sdk, true);
  }

  private void setSdk(@NotNull GoSdk sdk, boolean notify) {
    // Setting an equal SDK does nothing, so repeated calls publish no events.
    if (!Comparing.equal(mySdk, sdk)) {
      // Both flags are taken before mySdk is overwritten, because the single-module support event
      // below depends on the old value.
      boolean newSdkIsEmpty = sdk == GoSdk.NULL;
      boolean hadNoSdk = mySdk == GoSdk.NULL;
      mySdk = sdk;
      // The saved URL follows every change, including a switch to NULL.
      myState.goRootUrl = sdk.getHomeUrl();

      if (sdk instanceof GoDownloadingSdk) {
        GoDownloadSdkService.getInstance().downloadSdk((GoDownloadingSdk)sdk);
      }
      if (!newSdkIsEmpty) {
        GoSdkList.getInstance().addSdk(sdk);
      }
      if (notify && !myProject.isDisposed()) {
        Application application = ApplicationManager.getApplication();
        // Announcing a change must happen on the dispatch thread; this asserts it.
        application.assertIsDispatchThread();
        incModificationCount();
        GoUtil.cleanResolveCache(myProject);
        GoLibrariesUtil.updateLibraries(myProject, EmptyRunnable.getInstance(), null);
        MessageBus messageBus = myProject.getMessageBus();
        Module[] modules = ModuleManager.getInstance(myProject).getModules();
        for (Module module : modules) {
          // Only modules whose build target version is "default" get a build-target change event.
          if ("default".equals(GoModuleSettings.getInstance(module).getBuildTargetSettings().goVersion)) {
            messageBus.syncPublisher(GoModuleSettings.BUILD_TARGET_TOPIC).changed(module, true);
          }
          // Fires only in single-module projects on a switch from no SDK to an SDK or back: NULL
          // to A fires, A to B does not.
          if (modules.length == 1 && (hadNoSdk || newSdkIsEmpty)) {
            messageBus.syncPublisher(GoModuleSettings.GO_SUPPORT_TOPIC).changed(module, true);
          }
        }
      }
    }
  }

  @Contract("null -> false")
  public boolean isGoModule(@Nullable Module module) {
    // Checks are ordered so a null or disposed module short-circuits before getSdk, which may
    // lazily restore the SDK.
    return module != null && !module.isDisposed() && !getSdk(module).getHomeUrl().isEmpty() && GoModuleSettings.getInstance(module).isGoSupportEnabled();
  }

  /*
   * State implementation
   */
  @Override
  @NotNull
  public GoProjectsSdkState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull GoProjectsSdkState state) {
    // Copies fields into the existing myState; the cached mySdk is kept, and getSdk rebuilds from
    // the URL only while it is NULL.
    XmlSerializerUtil.copyBean(state, myState);
  }

  static class GoProjectsSdkState {
    /**
     * Stored as the "url" attribute; null or empty means no SDK to restore.
     */
    @Attribute("url") @Nullable private volatile String goRootUrl;
  }
}
