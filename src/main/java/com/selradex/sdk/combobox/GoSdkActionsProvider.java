/*
 * Builds the actions for the chooser's popup, receiving the combo each time a button opens it.
 */
package com.selradex.sdk.combobox;

import com.selradex.sdk.GoBasedSdk;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GoSdkActionsProvider<Sdk extends GoBasedSdk> {
  @NotNull
  List<AnAction> createSdkActions(GoBasedSdkChooserCombo<Sdk> combo);
}
