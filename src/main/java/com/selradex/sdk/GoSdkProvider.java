/*
 * Collects the SDK-creating actions from every registered provider into one list for the chooser
 * combo. Each provider receives the same path supplier and combo. The results are concatenated in
 * the order the extension point lists the providers.
 */
package com.selradex.sdk;

import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * Contributes the actions that add an SDK to the chooser combo (pick a local one, download one).
 */
public abstract class GoSdkProvider {
  /**
   * Providers register under this extension point id, and createSdkActions reads them from it.
   */
  public static final ExtensionPointName<GoSdkProvider> EP_NAME = ExtensionPointName.create("com.selradex.sdkProvider");

  public abstract Collection<AnAction> getCreateSdkActions(@NotNull Supplier<String> projectPathSupplier,
                                                           @NotNull GoSdkChooserCombo chooserCombo);

  @NotNull
  public static List<AnAction> createSdkActions(@NotNull Supplier<String> projectPathSupplier, @NotNull GoSdkChooserCombo chooserCombo) {
    List<AnAction> result = new ArrayList<>();
    // Actions are appended provider by provider, with no deduplication.
    for (GoSdkProvider provider : EP_NAME.getExtensionList()) {
      result.addAll(provider.getCreateSdkActions(projectPathSupplier, chooserCombo));
    }
    return result;
  }
}
