/*
 * Extension point through which plugins supply the Go version a file targets. The first registered
 * provider that declares itself applicable decides, and getTargetGoSdkVersion turns its text into
 * a GoSdkVersion.
 */
package com.selradex.sdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoTargetSdkVersionProvider {
  ExtensionPointName<GoTargetSdkVersionProvider> EP_NAME = ExtensionPointName.create("com.selradex.sdk.targetSdkVersionProvider");

  boolean isApplicable(@NotNull PsiFile file);

  @Nullable
  String getTargetSdkVersion(@NotNull PsiFile file);

  @Nullable
  static String getTargetSdkVersionForFile(@NotNull PsiFile file) {
    for (GoTargetSdkVersionProvider provider : EP_NAME.getExtensionList()) {
      if (provider.isApplicable(file)) {
        // An applicable provider's null answer is returned as is; later providers are not asked.
        return provider.getTargetSdkVersion(file);
      }
    }
    return null;
  }

  @Nullable
  static GoSdkVersion getTargetGoSdkVersion(@NotNull PsiFile file) {
    String version = GoTargetSdkVersionProvider.getTargetSdkVersionForFile(file);
    // Any non-null text yields a constant, GO_DEVEL if it cannot be matched; null only when no
    // provider gave a version.
    return version != null ? GoSdkVersion.fromText(version) : null;
  }
}
