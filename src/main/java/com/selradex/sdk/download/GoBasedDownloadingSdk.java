/*
 * Describes an SDK that can be converted to a local SDK and carries a downloaded flag.
 */
package com.selradex.sdk.download;

import com.selradex.sdk.GoBasedSdk;

import org.jetbrains.annotations.NotNull;

public interface GoBasedDownloadingSdk<Sdk extends GoBasedSdk> extends GoBasedSdk {
  @NotNull
  Sdk toLocalSdk();

  boolean isDownloaded();

  void setDownloaded(boolean isDownloaded);
}
