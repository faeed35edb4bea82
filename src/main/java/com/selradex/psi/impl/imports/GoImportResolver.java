package com.selradex.psi.impl.imports;

import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolver for Go import strings.
 */
public interface GoImportResolver {
  /**
   * Implementations are registered under this extension point name.
   */
  ExtensionPointName<GoImportResolver> EP_NAME = ExtensionPointName.create("com.selradex.importResolver");

  /**
   * Maps given importPath to {@link GoPackage} in given Module.
   *
   * @deprecated Override {@link #resolve(String, Project, Module, ResolveState)} instead
   */
  @Nullable
  @Deprecated
  default Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                        @Nullable PsiElement context) {
    // Returning null here means the legacy overload handles nothing unless an implementation
    // overrides it.
    return null;
  }

  /**
   * Maps given {@code importPath} to {@link GoPackage} in given Module.
   */
  @Nullable
  default Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                        @Nullable ResolveState resolveState) {
    // Forwards to the deprecated overload with the context element taken from resolveState, so
    // implementations that only override the old signature keep working.
    return resolve(importPath, project, module, GoPsiImplUtil.getContextElement(resolveState));
  }

  /**
   * Resolves GoImportReference into GoPackage
   * <p>
   * Returns {@code null} if this resolver doesn't handle this reference.
   */
  default ResolveResult @Nullable [] resolve(@NotNull GoImportReference reference) {
    // Null signals that this resolver does not handle the reference, as opposed to an empty array.
    return null;
  }

  /**
   * Checks if this resolver supports resolution of a canonical ({@code // import "canonical/import/path"}) import strings in the given module.
   */
  @NotNull
  default ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // By default the resolver states no opinion either way.
    return ThreeState.UNSURE;
  }

  /**
   * Checks if this resolver supports resolution of a relative ({@code ./imported/package}) import strings in the given module.
   */
  @NotNull
  default ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    return ThreeState.UNSURE;
  }

  /**
   * Gets additional quick fixes relevant to the given unresolved reference.
   */
  @Nullable
  default List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    // Null means this resolver contributes no extra fixes.
    return null;
  }

  /**
   * Gets actions applicable to the given unresolved importPath to be shown in the given {@code Notification}.
   */
  @Nullable
  default List<NotificationAction> getInstallPackageActions(@NotNull String importPath,
                                                            @NotNull Project project,
                                                            @NotNull Notification notification) {
    // Null means this resolver contributes no install actions.
    return null;
  }
}
