/*
 * Fills import-path completion in two passes: first the directories of the Go files in the scope,
 * then the paths each GoImportPathsProvider extension reports. Both passes go through
 * addImportPath and share one `added` set, so each path appears at most once. The completed file's
 * own package and any path that a GoImportsFilter excludes are skipped. Items are ranked by how
 * many leading path segments they share with the completed file's own import path.
 */
package com.selradex.completion;

import com.selradex.GoFileType;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes import paths: those of the directories holding Go files in the scope, then those the
 * {@link GoImportPathsProvider} extensions supply. Packages closer to the completed file rank
 * higher.
 */
public final class GoImportPathsCompletionProvider {
  private GoImportPathsCompletionProvider() {
  }

  public static void addCompletions(@NotNull CompletionResultSet result,
                                    @NotNull Module module,
                                    @Nullable PsiFile completionFile,
                                    @NotNull GlobalSearchScope scope,
                                    boolean allowMainPackage,
                                    boolean vendoringEnabled) {
    Project project = module.getProject();
    // Takes the original file's directory rather than the directory of the file being edited.
    PsiDirectory ownDirectory = completionFile != null ? completionFile.getOriginalFile().getContainingDirectory() : null;
    // When this is null, every item gets priority 0.
    String ownImportPath = ownDirectory != null ? GoSdkUtil.getImportPath(ownDirectory, vendoringEnabled) : null;
    Set<String> added = new HashSet<>();
    PsiManager psiManager = PsiManager.getInstance(project);
    // Many files can share one directory, so the same import path is computed repeatedly; the
    // `added` set drops the repeats.
    for (VirtualFile file : FileTypeIndex.getFiles(GoFileType.INSTANCE, scope)) {
      // Lets the platform cancel a long scan of the index.
      ProgressManager.checkCanceled();
      VirtualFile parent = file.getParent();
      PsiDirectory directory = parent != null ? psiManager.findDirectory(parent) : null;
      if (directory == null || directory.equals(ownDirectory)) continue;
      PsiFile psiFile = psiManager.findFile(file);
      if (!(psiFile instanceof GoFile)) continue;
      String packageName = ((GoFile)psiFile).getPackageName();
      if (!allowMainPackage && "main".equals(packageName)) continue;
      // Files in a package whose name ends in "_test" are skipped. Their directory can still be
      // listed through another file in it.
      if (packageName != null && packageName.endsWith("_test")) continue;
      String importPath = GoSdkUtil.getImportPath(directory, vendoringEnabled);
      addImportPath(result, project, importPath, ownImportPath, added);
    }
    // A path that both the index and a provider report is added only once.
    for (GoImportPathsProvider provider : GoImportPathsProvider.EP_NAME.getExtensionList()) {
      provider.processImportPaths(module, scope, allowMainPackage, vendoringEnabled, (importPath, directory) -> {
        addImportPath(result, project, importPath, ownImportPath, added);
        // Returning true tells the provider to keep listing.
        return true;
      });
    }
  }

  private static void addImportPath(@NotNull CompletionResultSet result,
                                    @NotNull Project project,
                                    @Nullable String importPath,
                                    @Nullable String ownImportPath,
                                    @NotNull Set<String> added) {
    // The path goes into `added` before the filter check, so an excluded path is rejected once and
    // then skipped as a duplicate.
    if (StringUtil.isEmpty(importPath) || importPath.equals(ownImportPath) || !added.add(importPath)) return;
    if (GoImportsFilter.isExcludedByAny(project, importPath)) return;
    // "github.com/a/b/c" against "github.com/a/x" shares "github.com" and "a", so its priority is
    // 2.
    int priority = ownImportPath != null ? GoCompletionUtil.calculatePackagePriority(importPath, ownImportPath) : 0;
    result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(importPath), priority));
  }
}
