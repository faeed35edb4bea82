/*
 * Supplies the local-folder way of creating a Go SDK. For any chooser combo it returns one
 * GoAddLocalSdkAction, bound to that combo and the project path supplier.
 */
package com.selradex.sdk.local;

import com.selradex.sdk.GoSdkProvider;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class GoLocalSdkProvider extends GoSdkProvider {
  @Override
  public Collection<AnAction> getCreateSdkActions(@NotNull Supplier<String> projectPathSupplier,
                                                  @NotNull GoSdkChooserCombo chooserCombo) {
    return Collections.singleton(new GoAddLocalSdkAction(projectPathSupplier, chooserCombo));
  }
}
