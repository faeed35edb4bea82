/*
 * Feeds import paths from the Vgo modules index into import path completion, but only when Vgo
 * integration is enabled. It reports every key the index holds for the project, each without a
 * directory.
 */
package com.selradex.vgo.project;

import com.selradex.completion.GoImportPathsProvider;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PairProcessor;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class VgoImportPathsProvider implements GoImportPathsProvider {
  @Override
  public void processImportPaths(@NotNull Module module,
                                 @NotNull GlobalSearchScope scope,
                                 boolean allowMainPackage,
                                 boolean vendoringEnabled,
                                 @NotNull PairProcessor<? super String, ? super PsiDirectory> processor) {
    Project project = module.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return;
    }
    // Keys are gathered for the whole project, and the scope, main-package and vendoring arguments
    // do not change which keys are reported.
    Collection<String> allKeys = FileBasedIndex.getInstance().getAllKeys(VgoModulesIndex.KEY, project);
    for (String importPath : allKeys) {
      // Checking for cancellation on each key lets a long key list stop as soon as the user
      // cancels.
      ProgressManager.checkCanceled();
      // A false result from the processor ends the loop early. The null second argument means no
      // directory is supplied with the path.
      if (!processor.process(importPath, null)) {
        return;
      }
    }
  }
}
