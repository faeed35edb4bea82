/*
 * Declares the application-level service that turns go.mod files into VgoRootToModule entries for
 * a module, delivering them asynchronously as a Promise. getInstance returns whichever
 * implementation the application registers.
 */
package com.selradex.vgo;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public interface VgoModuleInfoProvider {

  static VgoModuleInfoProvider getInstance() {
    return ApplicationManager.getApplication().getService(VgoModuleInfoProvider.class);
  }

  /**
   * The optional wrapper lets callers follow progress and may be null.
   */
  @NotNull
  Promise<Collection<@NotNull VgoRootToModule>> getInfos(@NotNull Collection<@NotNull VirtualFile> goModFiles,
                                                         @NotNull Module module,
                                                         @Nullable ProgressIndicatorEx wrapper);
}
