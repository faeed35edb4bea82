/*
 * Go import resolver hook for dep projects. It never supplies packages itself. It reports relative
 * import paths as unsupported while dep integration is on and undecided otherwise. It offers the
 * dep ensure quick fix for an unresolved import when the import's file belongs to a dep project.
 * Each answer reads the current GoDepProjectSettings, so it follows the setting as it changes.
 */
package com.selradex.dep;

import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportReference;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepImportResolver implements GoImportResolver {
  @Nullable
  @Override
  public Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module, @Nullable ResolveState state) {
    // Always null, so this resolver contributes no packages for any import path.
    return null;
  }

  @NotNull
  @Override
  public ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    // NO only while integration is enabled. UNSURE leaves the decision open rather than answering
    // YES.
    return GoDepProjectSettings.getInstance(project).isIntegrationEnabled() ? ThreeState.NO : ThreeState.UNSURE;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    // With integration off, no quick fixes are offered at all.
    if (!GoDepProjectSettings.getInstance(element.getProject()).isIntegrationEnabled()) {
      return null;
    }

    PsiFile file = element.getContainingFile();
    VirtualFile currentFile = file != null ? file.getVirtualFile() : null;
    Module module = GoUtil.module(element);

    // A fresh GoDepEnsureFix is returned as a one-element list only when a module is found and
    // GoDepUtil places the file inside a dep project.
    return module != null && GoDepUtil.isFromDepProject(module, currentFile) ? Collections.singletonList(new GoDepEnsureFix()) : null;
  }
}
