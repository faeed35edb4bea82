/*
 * Adds a bundled builtin.go stub as a synthetic project library when the project SDK is Go 1.18 or
 * newer, and lets other code fetch or recognize that stub file. The stub is looked up lazily once
 * and shared by the library instance and both static helpers, which all use the same SDK version
 * check.
 */
package com.selradex.project;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;

import java.net.URL;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects synthetic library with 'builtin.go' stub.
 */
public class GoGenericsLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  /**
   * Resolved on first use. The value is null when the resource is missing or has no virtual file,
   * and every caller then treats the stub as absent.
   */
  private static final Lazy<VirtualFile> ourBuiltinStub = LazyKt.lazy(() -> {
    URL file = GoGenericsLibraryRootsProvider.class.getResource("/genericsStub/builtin.go");
    return file != null ? VfsUtil.findFileByURL(file) : null;
  });

  private static final GoSyntheticLibrary LIB = new GoSyntheticLibrary() {
    @Override
    public @NotNull Collection<VirtualFile> getSourceRoots() {
      // The setting is read on each call, so turning type parameter support off yields no roots
      // even while the library stays registered.
      if (!GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport()) {
        return List.of();
      }
      var file = ourBuiltinStub.getValue();
      // The root is the stub's parent directory, not the file itself.
      return file != null ? List.of(file.getParent()) : List.of();
    }

    // Identity equality with a constant hash keeps this single instance equal only to itself.
    @Override
    public boolean equals(Object obj) {
      return obj == this;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  };

  @Override
  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    return isEnabled(project) ? List.of(LIB) : List.of();
  }

  public static @Nullable GoFile getGenericsStubFile(@NotNull Project project) {
    var file = isEnabled(project) ? ourBuiltinStub.getValue() : null;
    // Yields null when the SDK is too old, when the stub is missing, or when the PSI file is not a
    // GoFile.
    return ObjectUtils.tryCast(file != null ? PsiManager.getInstance(project).findFile(file) : null, GoFile.class);
  }

  public static boolean isGenericsStubFile(@Nullable PsiFile file) {
    if (file != null && isEnabled(file.getProject())) {
      var vFile = file.getVirtualFile();
      // A missing stub compares unequal to any file, so nothing counts as the stub then.
      return vFile != null && vFile.equals(ourBuiltinStub.getValue());
    }
    return false;
  }

  /**
   * Uses the SDK returned for a null module. For example, a 1.17 SDK disables the library and both
   * helpers.
   */
  private static boolean isEnabled(@NotNull Project project) {
    var sdk = GoSdkService.getInstance(project).getSdk(null);
    return sdk.getMajorVersion().isAtLeast(GoSdkVersion.GO_1_18);
  }
}
