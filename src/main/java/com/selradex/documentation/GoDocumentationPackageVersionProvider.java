/*
 * Declares an extension point through which plugins report a version for a Go package.
 * getPackageVersion asks the first registered provider that says it applies, in extension list
 * order, and returns null when none applies or that provider returns null.
 */
package com.selradex.documentation;

import com.selradex.psi.impl.GoPackage;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoDocumentationPackageVersionProvider {
  ExtensionPointName<GoDocumentationPackageVersionProvider> EP_NAME =
    ExtensionPointName.create("com.selradex.documentation.packageVersionProvider");

  boolean isApplicable(@NotNull GoPackage goPackage);

  @Nullable
  String getVersion(@NotNull GoPackage goPackage);

  @Nullable
  static String getPackageVersion(@NotNull GoPackage goPackage) {
    return EP_NAME.getExtensionList().stream()
      .filter(provider -> provider.isApplicable(goPackage))
      .findFirst()
      .map(provider -> provider.getVersion(goPackage))
      .orElse(null);
  }
}
