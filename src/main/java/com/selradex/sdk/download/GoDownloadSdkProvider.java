/*
 * Contributes a single create-SDK action, the Go download action, built by the factory from the
 * given project path supplier and chooser combo.
 */
package com.selradex.sdk.download;

import com.selradex.sdk.GoSdkProvider;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class GoDownloadSdkProvider extends GoSdkProvider {
  @Override
  public Collection<AnAction> getCreateSdkActions(@NotNull Supplier<String> projectPathSupplier,
                                                  @NotNull GoSdkChooserCombo chooserCombo) {
    return Collections.singletonList(GoDownloadSdkActionFactory.createGoSdkDownloadAction(projectPathSupplier, chooserCombo));
  }
}
