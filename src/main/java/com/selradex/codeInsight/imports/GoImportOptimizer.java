package com.selradex.codeInsight.imports;

import com.selradex.highlighting.legacyErrorInspections.GoUnusedImportInspection;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.lang.ImportOptimizer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optimize imports for Go files: removes the imports that the file doesn't use and the imports that
 * repeat another one (same path and alias), then the import declarations left empty.
 */
public class GoImportOptimizer implements ImportOptimizer {
  /**
   * The step that changes nothing.
   */
  public static final Task EMPTY_TASK = () -> {
  };
  /**
   * Returned for the editor pass when the file was marked as having imports typed by hand and none
   * of them is unused any more: the pass then only clears the mark.
   */
  public static final Task RESET_MANUAL_IMPORTS_TASK = () -> {
  };

  /** Greater than zero while some job (e.g. go mod tidy) rewrites files and imports must stay as they are. */
  private static final AtomicInteger ourDisabled = new AtomicInteger();

  @Override
  public boolean supports(@NotNull PsiFile file) {
    return file instanceof GoFile;
  }

  @NotNull
  @Override
  public Task processFile(@NotNull PsiFile file) {
    if (!(file instanceof GoFile)) return EMPTY_TASK;
    GoFile goFile = (GoFile)file;
    Set<GoImportSpec> toDelete = new LinkedHashSet<>(GoUnusedImportInspection.findUnusedImports(goFile));
    toDelete.addAll(findDuplicateImports(goFile));
    return toDelete.isEmpty() ? EMPTY_TASK : new DeleteImportsTask(goFile, toDelete);
  }

  /**
   * The step the editor runs on the fly. Imports the user typed by hand are left until the mark is
   * cleared, and an import that was removed on the fly once and typed again is kept.
   */
  @NotNull
  public static Task processFileForHighlightingPass(@NotNull GoFile file) {
    if (ourDisabled.get() > 0) return EMPTY_TASK;
    List<GoImportSpec> unused = GoUnusedImportInspection.findUnusedImports(file);
    if (GoManualImportDetector.hasManualImport(file)) {
      return unused.isEmpty() ? RESET_MANUAL_IMPORTS_TASK : EMPTY_TASK;
    }
    Set<GoImport> optimizedBefore = GoOptimizedImportsTracker.getOptimizedImports(file);
    Set<GoImportSpec> toDelete = new LinkedHashSet<>();
    for (GoImportSpec spec : unused) {
      if (!optimizedBefore.contains(toImport(spec))) toDelete.add(spec);
    }
    toDelete.addAll(findDuplicateImports(file));
    if (toDelete.isEmpty()) return EMPTY_TASK;
    return new DeleteImportsTask(file, toDelete) {
      @Override
      public void run() {
        Set<GoImport> removed = new HashSet<>();
        for (GoImportSpec spec : getSpecs()) {
          if (spec.isValid()) removed.add(toImport(spec));
        }
        super.run();
        GoOptimizedImportsTracker.addOptimizedImports(file, removed);
      }
    };
  }

  public static void disableImportOptimization() {
    ourDisabled.incrementAndGet();
  }

  public static void enableImportOptimization() {
    ourDisabled.updateAndGet(count -> Math.max(0, count - 1));
  }

  /**
   * The alias identifiers that only repeat the name of the package they import, e.g. {@code fmt "fmt"}.
   * The map is the file's imports by local name.
   */
  @NotNull
  public static Collection<PsiElement> findRedundantImportIdentifiers(@NotNull MultiMap<String, GoImportSpec> importMap) {
    List<PsiElement> result = new ArrayList<>();
    for (GoImportSpec spec : importMap.values()) {
      PsiElement identifier = spec.getIdentifier();
      String alias = spec.getAlias();
      if (identifier == null || alias == null || spec.isDot() || spec.isForSideEffects()) continue;
      if (alias.equals(getPackageName(spec))) result.add(identifier);
    }
    return result;
  }

  /**
   * Deletes one import with the line break before it; a declaration left without imports goes with it. The first of
   * several declarations takes the line break after it instead, so the blank line after the package clause stays.
   */
  public static void deleteImportSpec(@Nullable GoImportDeclaration declaration, @NotNull GoImportSpec spec) {
    PsiElement element = declaration != null && declaration.getImportSpecList().size() == 1 ? declaration : spec;
    PsiElement next = element.getNextSibling();
    if (element == declaration && element.getPrevSibling() == null && next instanceof PsiWhiteSpace && next.getNextSibling() != null) {
      next.delete();
      element.delete();
      return;
    }
    GoPsiImplUtil.deleteWithLineBreakBefore(element);
  }

  public static void deleteEmptyDeclarations(@NotNull GoFile file) {
    GoImportList importList = file.getImportList();
    if (importList == null) return;
    for (GoImportDeclaration declaration : importList.getImportDeclarationList()) {
      if (declaration.getImportSpecList().isEmpty()) declaration.delete();
    }
  }

  /**
   * Imports that repeat an earlier one with the same path and alias.
   */
  @NotNull
  private static List<GoImportSpec> findDuplicateImports(@NotNull GoFile file) {
    Set<GoImport> seen = new HashSet<>();
    List<GoImportSpec> result = new ArrayList<>();
    for (GoImportSpec spec : file.getImports()) {
      if (spec.isForSideEffects() || spec.getPath().isEmpty()) continue;
      if (!seen.add(toImport(spec))) result.add(spec);
    }
    return result;
  }

  /**
   * The name the imported package declares; without a resolved package, the last element of the
   * import path.
   */
  @Nullable
  private static String getPackageName(@NotNull GoImportSpec spec) {
    for (GoPackage goPackage : spec.resolve(ResolveState.initial())) {
      String name = goPackage.getName();
      if (StringUtil.isNotEmpty(name)) return name;
    }
    String path = spec.getPath();
    return path.isEmpty() ? null : StringUtil.substringAfterLast("/" + path, "/");
  }

  @NotNull
  private static GoImport toImport(@NotNull GoImportSpec spec) {
    return new GoImport(spec.getPath(), spec.getAlias());
  }

  /**
   * A step of import optimization, run under a write lock.
   */
  public interface Task extends Runnable {
  }

  private static class DeleteImportsTask implements Task {
    @NotNull private final GoFile myFile;
    @NotNull private final Collection<GoImportSpec> mySpecs;

    DeleteImportsTask(@NotNull GoFile file, @NotNull Collection<GoImportSpec> specs) {
      myFile = file;
      mySpecs = specs;
    }

    @NotNull
    protected Collection<GoImportSpec> getSpecs() {
      return mySpecs;
    }

    @Override
    public void run() {
      for (GoImportSpec spec : mySpecs) {
        if (!spec.isValid()) continue;
        PsiElement parent = spec.getParent();
        deleteImportSpec(parent instanceof GoImportDeclaration ? (GoImportDeclaration)parent : null, spec);
      }
      if (myFile.isValid()) deleteEmptyDeclarations(myFile);
    }
  }
}
