package com.selradex.vendor;

import com.selradex.GoConstants;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Vendoring: whether the SDK of a module looks into {@code vendor} directories, and which
 * {@code vendor} directory a file lies in.
 */
public final class GoVendoringUtil {
  private GoVendoringUtil() {
  }

  /**
   * Go 1.6 and later use vendor directories; Go 1.5 only with GO15VENDOREXPERIMENT=1.
   */
  public static boolean isVendoringEnabled(@Nullable GoSdk sdk) {
    if (sdk == null || sdk == GoSdk.NULL) return false;
    if (sdk.supportsVendoringByDefault()) return true;
    return sdk.supportsVendoring() && "1".equals(EnvironmentUtil.getValue("GO15VENDOREXPERIMENT"));
  }

  /**
   * As {@link #isVendoringEnabled(GoSdk)}, with the module's own setting deciding the Go 1.5
   * experiment when it is set.
   */
  @Contract("null -> false")
  public static boolean isVendoringEnabled(@Nullable Module module) {
    if (module == null || module.isDisposed()) return false;
    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    if (sdk.supportsVendoring() && !sdk.supportsVendoringByDefault()) {
      ThreeState setting = GoModuleSettings.getInstance(module).getVendoringEnabled();
      if (setting != ThreeState.UNSURE) return setting.toBoolean();
    }
    return isVendoringEnabled(sdk);
  }

  @Contract("null -> false")
  public static boolean isVendoringEnabled(@Nullable PsiElement context) {
    if (context == null || !context.isValid()) return false;
    Module module = GoUtil.module(context);
    return module != null ? isVendoringEnabled(module) : isVendoringEnabled(GoSdkService.getInstance(context.getProject()).getSdk(null));
  }

  /**
   * Whether the file lies in a {@code vendor} directory of the module.
   */
  public static boolean isVendoredFile(@NotNull VirtualFile file, @NotNull Module module) {
    return findVendorDirForFile(file, module) != null;
  }

  /**
   * The outermost {@code vendor} directory holding the file within the module's content, or null.
   */
  @Nullable
  public static VirtualFile findVendorDirForFile(@NotNull VirtualFile file, @NotNull Module module) {
    if (module.isDisposed()) return null;
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    VirtualFile result = null;
    for (VirtualFile current = file.isDirectory() ? file : file.getParent(); current != null; current = current.getParent()) {
      if (GoConstants.VENDOR.equals(current.getName()) && current.isDirectory()) result = current;
      if (isOneOf(current, contentRoots)) break;
    }
    return result;
  }

  /**
   * The nearest {@code vendor} directory holding the directory (or the file, when the directory is
   * null), looking no higher than the given roots.
   */
  @Nullable
  public static VirtualFile findVendorDir(@Nullable VirtualFile directory, @Nullable VirtualFile file, @NotNull Collection<VirtualFile> rootDirs) {
    VirtualFile start = directory != null ? directory : file != null ? file.getParent() : null;
    for (VirtualFile current = start; current != null; current = current.getParent()) {
      if (GoConstants.VENDOR.equals(current.getName()) && current.isDirectory()) return current;
      if (rootDirs.contains(current)) break;
    }
    return null;
  }

  private static boolean isOneOf(@NotNull VirtualFile file, VirtualFile @NotNull [] files) {
    for (VirtualFile f : files) {
      if (file.equals(f)) return true;
    }
    return false;
  }
}
