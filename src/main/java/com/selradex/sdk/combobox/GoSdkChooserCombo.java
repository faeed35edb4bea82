/*
 * Specializes the chooser for GoSdk, using GoSdk.NULL as the placeholder and GoSdkProvider for
 * popup actions with the project path supplier. Known SDKs come from the global GoSdkList,
 * filtered by the predicate. Discovery reloads that global list in the given modality and returns
 * the filtered list again, so SDKs already present come back and addSdk skips them as duplicates.
 */
package com.selradex.sdk.combobox;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkProvider;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.application.ModalityState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class GoSdkChooserCombo extends GoBasedSdkChooserCombo<GoSdk> {
  @Deprecated
  public GoSdkChooserCombo(GoSdk... additionalSdks) {
    // Uses a supplier returning a null project path, accepts every SDK and validates every SDK as
    // OK.
    this(() -> null, sdk -> true, sdk -> ValidationResult.OK, additionalSdks);
  }

  public GoSdkChooserCombo(@NotNull Supplier<String> projectPathSupplier, @NotNull Predicate<GoSdk> sdkPredicate,
                           @NotNull GoBasedSdkChooserCombo.Validator<GoSdk> validator, GoSdk... additionalSdks) {
    // The actions lambda casts the combo it receives back to GoSdkChooserCombo for GoSdkProvider.
    super(validator, new MyGoSdkListProvider(sdkPredicate), combo -> GoSdkProvider.createSdkActions(projectPathSupplier, (GoSdkChooserCombo)combo), GoSdk.NULL, additionalSdks);
  }

  private static final class MyGoSdkListProvider implements GoSdkListProvider<GoSdk> {
    private final Predicate<GoSdk> mySdkPredicate;

    private MyGoSdkListProvider(@NotNull Predicate<GoSdk> sdkPredicate) {
      mySdkPredicate = sdkPredicate;
    }

    @NotNull
    @Override
    public List<GoSdk> getAllKnownSdks() {
      return ContainerUtil.filter(GoSdkList.getInstance().getAllGoSdks(), sdk -> mySdkPredicate.test(sdk));
    }

    @NotNull
    @Override
    public List<GoSdk> discoverSdks(ModalityState modalityState) {
      // The consumer ignores its argument; the result is read from the global list right after
      // reloadSdks returns.
      GoSdkList.getInstance().reloadSdks(modalityState, consumerDummy -> {});
      return getAllKnownSdks();
    }
  }
}
