/*
 * Declares two ways to get SDKs of one type: listing the ones already known, or discovering them
 * under a modality state.
 */
package com.selradex.sdk.combobox;

import com.selradex.sdk.GoBasedSdk;
import com.intellij.openapi.application.ModalityState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GoSdkListProvider<Sdk extends GoBasedSdk> {
  @NotNull
  List<Sdk> getAllKnownSdks();

  @NotNull
  List<Sdk> discoverSdks(ModalityState modalityState);
}
