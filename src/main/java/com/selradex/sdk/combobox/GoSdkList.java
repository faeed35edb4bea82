/*
 * Keeps an application-wide, persisted set of Go SDK home URLs, stored as "sdk-url" entries in
 * go.sdk.xml, and builds the SDK list callers see from it. Callers register homes with addSdk.
 * reloadSdks loads each stored URL, adds auto-discovered homes and SDKs that are still
 * downloading, drops duplicates that share a home path, and sorts newest first. It hands the
 * sorted list to the consumer and then caches it for getAllGoSdks. Until the first reload,
 * getAllGoSdks returns an empty list.
 */
package com.selradex.sdk.combobox;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.download.GoDownloadSdkService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashingStrategy;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "GoSdkList", storages = @Storage(value = "go.sdk.xml", roamingType = RoamingType.DISABLED, exportable = true))
public final class GoSdkList implements PersistentStateComponent<GoSdkList> {
  /**
   * Hashes and compares SDKs by home URL as paths rather than raw strings, so two SDK objects for
   * the same home count as one in reloadSdks' result set; null hashes through a null path.
   */
  @NotNull private static final HashingStrategy<GoSdk> STRATEGY = new HashingStrategy<GoSdk>() {
    @Override
    public int hashCode(@Nullable GoSdk object) {
      return FileUtil.pathHashCode(object == null ? null : object.getHomeUrl());
    }

    @Override
    public boolean equals(GoSdk o1, GoSdk o2) {
      return o1 == o2 || o1 != null && o2 != null && FileUtil.comparePaths(o1.getHomeUrl(), o2.getHomeUrl()) == 0;
    }
  };
  /**
   * The only persisted state; every change and the copy in reloadSdks lock on this set itself.
   */
  @SuppressWarnings("MismatchedQueryAndUpdateOfCollection") @Tag("sdk-url") @NotNull private final Set<String> mySdkUrls = new HashSet<>();

  /**
   * Transient so it is not serialized; volatile so readers see the list published by the latest
   * reloadSdks call.
   */
  @NotNull private transient volatile List<GoSdk> myLoadedSdks = Collections.emptyList();

  public static GoSdkList getInstance() {
    return ApplicationManager.getApplication().getService(GoSdkList.class);
  }

  public List<GoSdk> getAllGoSdks() {
    return myLoadedSdks;
  }

  public void addSdk(@NotNull GoSdk sdk) {
    addSdk(sdk.getHomeUrl());
  }

  /**
   * Only records the URL; getAllGoSdks does not include it until reloadSdks runs again.
   */
  public void addSdk(@NotNull String homeUrl) {
    synchronized (mySdkUrls) {
      mySdkUrls.add(homeUrl);
    }
  }

  @NotNull
  @Override
  public GoSdkList getState() {
    // Returning this lets the framework serialize this instance's own fields.
    return this;
  }

  @Override
  public void loadState(@NotNull GoSdkList state) {
    // Copies the deserialized fields, in effect the URL set, into this instance.
    XmlSerializerUtil.copyBean(state, this);
  }

  public void reloadSdks(@NotNull Consumer<List<GoSdk>> consumer) {
    reloadSdks(null, consumer);
  }

  public void reloadSdks(@Nullable final ModalityState modalityState, @NotNull Consumer<List<GoSdk>> consumer) {
    Set<GoSdk> result = CollectionFactory.createCustomHashingStrategySet(STRATEGY);

    Set<String> sdkUrls;
    synchronized (mySdkUrls) {
      // Works on a snapshot so that loading SDKs does not hold the lock and a concurrent addSdk
      // cannot disturb the iteration.
      sdkUrls = new HashSet<>(mySdkUrls);
    }

    for (String homeUrl : sdkUrls) {
      GoSdk sdk = GoSdk.fromUrl(homeUrl, true, modalityState);
      // GoSdk.NULL marks a URL that yielded no SDK; such entries are skipped, not removed from
      // storage.
      if (sdk != GoSdk.NULL) {
        result.add(sdk);
      }
    }

    for (String homePath : GoSdkPathDiscoverer.suggestSdkPaths()) {
      if (!mySdkUrls.contains(homePath)) {
        GoSdk sdk = GoSdk.fromHomePath(homePath, true, modalityState);
        if (sdk != GoSdk.NULL) {
          result.add(sdk);
        }
      }
    }

    // Set adds keep the element already present, so a downloading SDK whose home matches one found
    // above does not replace it.
    result.addAll(GoDownloadSdkService.getInstance().getDownloadingSdks());

    // newest versions first
    List<GoSdk> sortedResult = ContainerUtil.sorted(result, (o1, o2) -> -GoSdkUtil.compareVersions(o1 != null ? o1.getVersion() : null,
                                                                                                    o2 != null ? o2.getVersion() : null));
    // The consumer runs before the cache is updated, so getAllGoSdks called from inside it still
    // returns the previous list.
    consumer.accept(sortedResult);
    myLoadedSdks = sortedResult;
  }
}
