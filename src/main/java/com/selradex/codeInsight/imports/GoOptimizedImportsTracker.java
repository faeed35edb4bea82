/*
 * Tracks, for each Go PSI file, a set of GoImport entries kept in the file's user data under a
 * single key. Static helpers let callers add entries, remove one, read an unmodifiable view, or
 * clear the set. As an editor listener, the class clears the set when a Go file's editor is
 * closed. Reads, adds and removals take effect only while the registry flag and the
 * optimize-on-the-fly setting are both on, whereas clearing always runs.
 */
package com.selradex.codeInsight.imports;

import com.selradex.psi.GoFile;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoOptimizedImportsTracker implements FileEditorManagerListener {
  private static final Key<Set<GoImport>> GO_OPTIMIZED_IMPORTS = Key.create("GO_OPTIMIZED_IMPORTS");

  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    PsiFile psiFile = document != null ? PsiDocumentManager.getInstance(source.getProject()).getPsiFile(document) : null;
    if (psiFile instanceof GoFile) {
      resetOptimizedImports(psiFile);
    }
  }

  @NotNull
  public static Set<GoImport> getOptimizedImports(@NotNull PsiFile file) {
    // When tracking is off, reads return empty even if a set is still stored from before.
    if (!isEnabled(file.getProject())) return Collections.emptySet();
    Set<GoImport> result = file.getUserData(GO_OPTIMIZED_IMPORTS);
    return result != null ? ContainerUtil.unmodifiableOrEmptySet(result) : Collections.emptySet();
  }

  public static void addOptimizedImports(@NotNull PsiFile file, @NotNull Set<GoImport> imports) {
    if (imports.isEmpty()) return;
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    if (goFile == null || !isEnabled(file.getProject())) return;
    // putUserDataIfAbsent returns the set already stored if there is one, so concurrent callers
    // end up adding into the same concurrent set.
    Set<GoImport> optimizedImports = goFile.putUserDataIfAbsent(GO_OPTIMIZED_IMPORTS, ContainerUtil.newConcurrentSet());
    optimizedImports.addAll(imports);
  }

  public static void removeOptimizedImport(@NotNull PsiFile file, @NotNull GoImport goImport) {
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    if (goFile == null || !isEnabled(file.getProject())) return;
    // When no set exists yet, an empty one is installed, and later adds reuse it.
    Set<GoImport> optimizedImports = goFile.putUserDataIfAbsent(GO_OPTIMIZED_IMPORTS, ContainerUtil.newConcurrentSet());
    optimizedImports.remove(goImport);
  }

  public static void resetOptimizedImports(@NotNull PsiFile file) {
    // Storing null drops the whole set, and this clear runs whether or not tracking is enabled.
    file.putUserData(GO_OPTIMIZED_IMPORTS, null);
  }

  private static boolean isEnabled(@NotNull Project project) {
    return Registry.is("go.optimized.imports.tracker.enabled") && GoImportsSettings.getInstance(project).isOptimizeImportsOnTheFly();
  }
}
