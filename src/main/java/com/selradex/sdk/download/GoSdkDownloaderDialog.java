/*
 * Defines what a download dialog needs from an SDK kind: making a placeholder SDK for a chosen
 * version and home URL, the dialog title, the progress icon name, and discovery of available
 * versions. The four-argument discoverVersions delegates to the deprecated two-argument form,
 * whose default reports false.
 */
package com.selradex.sdk.download;

import com.selradex.sdk.GoBasedSdk;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.NlsContexts;

import java.util.Collection;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface GoSdkDownloaderDialog<Sdk extends GoBasedSdk> {
  Sdk createDownloadingSdk(@NotNull String version, @NotNull String homeUrl);

  @NlsContexts.DialogTitle
  @Nls
  String getTitle();

  @NotNull
  @Nls
  String getProgressIconName();

  /**
   * @deprecated use {@link #discoverVersions(String, String, ProgressIndicator, Consumer)}
   */
  @Deprecated
  default boolean discoverVersions(@NotNull ProgressIndicator progressIndicator,
                                   @NotNull Consumer<Collection<String>> versionsConsumer) {
    // Returning false means nothing was discovered and the consumer was not called.
    return false;
  }

  /**
   * @return <code>true</code> if discovering versions happened and <code>versionsConsumer</code> was propagated by discovered versions
   */
  default boolean discoverVersions(@NotNull String os,
                                   @NotNull String arch,
                                   @NotNull ProgressIndicator progressIndicator,
                                   @NotNull Consumer<Collection<String>> versionsConsumer) {
    // os and arch are dropped when delegating, so an implementation that only overrides the old
    // form cannot filter by platform.
    return discoverVersions(progressIndicator, versionsConsumer);
  }
}
