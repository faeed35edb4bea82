/*
 * Tracks the dep projects inside one module, each found as a Gopkg.lock whose parent directory
 * GoDepUtil accepts as a project root. For each root it decides whether imports exist that dep
 * does not cover. Ignored-import sets parsed from Gopkg.toml are cached per root in a concurrent
 * map. checkAllDepProjectsDependencies fills in missing entries, drops vanished roots and their
 * notifications, then checks each root. A root gets an OUT_OF_SYNC notification when one of its Go
 * files in module content has a non-ignored import that is unresolved or resolves outside the root
 * and is not an SDK import. Otherwise that notification is removed.
 */
package com.selradex.dep.status;

import com.selradex.GoFileType;
import com.selradex.dep.GoDepNotificationsManager;
import com.selradex.dep.GoDepUtil;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class GoDepStatusChecker {
  private static final Logger LOG = Logger.getInstance(GoDepStatusChecker.class);

  private final Module myModule;
  private final GoDepNotificationsManager myDepNotificationsManager;

  /**
   * Keyed by project root directory. ConcurrentHashMap rejects null values, which is why a null
   * result from recollectDependencies is never stored. A root missing from this map is skipped by
   * checkDepProjectDependencies.
   */
  private final Map<VirtualFile, GoDepProjectDependencies> myDepProjectDependencies = new ConcurrentHashMap<>();

  public GoDepStatusChecker(@NotNull Module module, @NotNull GoDepNotificationsManager manager) {
    myModule = module;
    myDepNotificationsManager = manager;
  }

  /**
   * Force recollecting of all dep projects on module content.
   *
   * @param indicator used to track or cancel operation
   * @see #myDepProjectDependencies
   */
  public void recollectAllDependencies(@NotNull final ProgressIndicator indicator) {
    // Overwrites the entry for each root that parses. A root whose Gopkg.toml now fails keeps its
    // old entry, and roots that disappeared are not removed.
    processAllDepProjects(indicator, depProjectRoot -> {
      ContainerUtil.putIfNotNull(depProjectRoot, recollectDependencies(depProjectRoot, indicator), myDepProjectDependencies);
      return true;
    });
  }

  /**
   * Recollect dependencies for new dep projects and checks dependencies for all existing dep projects on module content.
   *
   * @param indicator used to track or cancel operation
   * @see #myDepProjectDependencies
   */
  public void checkAllDepProjectsDependencies(@NotNull ProgressIndicator indicator) {
    Set<VirtualFile> currentDepProjects = new HashSet<>();
    processAllDepProjects(indicator, depProjectRoot -> {
      currentDepProjects.add(depProjectRoot);
      // computeIfAbsent parses only roots not yet cached, so later edits to a known root's
      // Gopkg.toml are not re-read here. A null result leaves the root uncached, so it is tried
      // again on the next call.
      myDepProjectDependencies.computeIfAbsent(depProjectRoot, pr -> recollectDependencies(pr, indicator));
      return true;
    });

    // Pruning runs after the full scan, so cache entries and notifications for roots that no
    // longer qualify are dropped before the checks below.
    myDepProjectDependencies.keySet().retainAll(currentDepProjects);
    myDepNotificationsManager.retainAllNotifications(currentDepProjects);

    // Roots whose parse failed are in this set but have no cache entry, so they are skipped
    // without any notification change.
    currentDepProjects.forEach(p -> checkDepProjectDependencies(p, indicator));
  }

  /**
   * Checks dependencies for specific dep project if they have been collected.
   *
   * @param depProjectRoot specific dep project
   * @param indicator      used to track or cancel operation
   * @see #myDepProjectDependencies
   */
  public void checkDepProjectDependencies(@Nullable VirtualFile depProjectRoot, @NotNull ProgressIndicator indicator) {
    // A null root, or one with no cached dependencies, leaves any existing notification untouched.
    GoDepProjectDependencies imports = depProjectRoot != null ? myDepProjectDependencies.get(depProjectRoot) : null;
    if (imports == null) {
      return;
    }
    if (hasPotentialDependencies(depProjectRoot, imports, indicator)) {
      myDepNotificationsManager.showNotification(depProjectRoot, GoDepNotificationsManager.DepNotificationType.OUT_OF_SYNC);
    }
    else {
      myDepNotificationsManager.removeNotification(depProjectRoot, GoDepNotificationsManager.DepNotificationType.OUT_OF_SYNC);
    }
  }

  /**
   * Parse Gopkg files of dep project and parse derived extracted data.
   *
   * @param depProjectRoot specific dep project
   * @param indicator      used to track or cancel operation
   * @return new GoDepProjectDependencies instance if successful, otherwise - null.
   */
  @Nullable
  private static GoDepProjectDependencies recollectDependencies(@NotNull VirtualFile depProjectRoot,
                                                                @NotNull ProgressIndicator indicator) {
    Set<String> ignored = GoDepGopkgFilesParser.extractIgnoredDependencies(depProjectRoot, indicator);
    return ignored == null ? null : new GoDepProjectDependencies(ignored);
  }

  private boolean hasPotentialDependencies(@NotNull VirtualFile depProjectRoot,
                                           @NotNull GoDepProjectDependencies dependencies,
                                           @NotNull ProgressIndicator indicator) {
    // Times the scan through GoUtil.logExecTime, passing 700 and a message builder that names the
    // project root.
    return GoUtil.logExecTime(() -> doHasPotentialDependencies(depProjectRoot, dependencies, indicator),
                              700,
                              time -> {
                                return "GoDepStatusChecker#hasPotentialDependencies took " + time + " for " + depProjectRoot.getPath();
                              });
  }

  private boolean doHasPotentialDependencies(@NotNull VirtualFile depProjectRoot,
                                             @NotNull GoDepProjectDependencies dependencies,
                                             @NotNull ProgressIndicator indicator) {
    Project project = myModule.getProject();
    PsiManager psiManager = PsiManager.getInstance(project);
    // Only files that are both under the root, including subdirectories, and in this module's
    // content are scanned.
    GlobalSearchScope depProjectScope = GlobalSearchScopesCore.directoryScope(project, depProjectRoot, true);
    GlobalSearchScope depProjectContentScope = myModule.getModuleContentScope().intersectWith(depProjectScope);

    // isSdkImport needs the SDK source directory. Without one, standard-library imports cannot be
    // told apart, so the root counts as having no potential dependencies.
    VirtualFile sdkHome = GoSdkService.getInstance(myModule.getProject()).getSdk(myModule).getSrcDir();
    if (sdkHome == null) {
      return false;
    }

    for (VirtualFile virtualFile : FileTypeIndex.getFiles(GoFileType.INSTANCE, depProjectContentScope)) {
      indicator.checkCanceled();

      // Files with no PSI, or whose PSI is not a GoFile, contribute no imports.
      GoFile file = ObjectUtils.tryCast(psiManager.findFile(virtualFile), GoFile.class);
      List<GoImportSpec> fileImports = file != null ? file.getImports() : Collections.emptyList();
      for (GoImportSpec importSpec : fileImports) {
        // Ignored paths must match the import string exactly: for example, ignoring
        // "github.com/a/b" does not cover "github.com/a/b/c".
        if (dependencies.isIgnored(importSpec.getPath())) {
          continue;
        }
        if (isPotentialDependency(importSpec, depProjectRoot, sdkHome)) {
          log("potential dependency, project: " + depProjectRoot.getPath() + ", file: " + virtualFile.getPath());
          // Returns at the first offending import, and the rest of the project is not scanned.
          return true;
        }
      }
    }

    return false;
  }

  private static boolean isPotentialDependency(@NotNull GoImportSpec importSpec,
                                               @NotNull VirtualFile depProjectRoot,
                                               @NotNull VirtualFile sdkHome) {
    Collection<GoPackage> resolve = importSpec.resolve(ResolveState.initial());
    // An import that resolves to nothing is treated as a missing dependency.
    if (resolve.isEmpty()) {
      log("potential dependency, import: " + importSpec.getPath() + ", reason: unresolved");
      return true;
    }
    for (GoPackage aPackage : resolve) {
      for (VirtualFile directory : aPackage.getDirectories()) {
        // One directory of one resolved package lying outside the root is enough, unless the
        // import is an SDK import. With strict set to false, isAncestor also accepts the root
        // itself. For example, with root /work/app, a package in /work/app/vendor/x passes, while
        // one in /home/u/go/src/x marks the project.
        if (!VfsUtilCore.isAncestor(depProjectRoot, directory, false) && !GoSdkUtil.isSdkImport(importSpec, sdkHome)) {
          log("potential dependency, import: " + importSpec.getPath() + ", reason: resolved outside the project, resolve path: "
              + directory.getPath());
          return true;
        }
      }
    }
    return false;
  }

  private void processAllDepProjects(@NotNull ProgressIndicator indicator, @NotNull Processor<VirtualFile> processor) {
    GlobalSearchScope scope = myModule.getModuleContentScope();
    // Each Gopkg.lock in module content is a candidate. Its parent is passed on only if
    // GoDepUtil.isDepProjectRoot accepts it, and a false from the processor ends the walk.
    Collection<VirtualFile> lockFiles = FilenameIndex.getVirtualFilesByName("Gopkg.lock", scope);
    for (VirtualFile lockFile : lockFiles) {
      indicator.checkCanceled();
      VirtualFile parent = lockFile.getParent();
      if (GoDepUtil.isDepProjectRoot(myModule, parent) && !processor.process(parent)) {
        return;
      }
    }
  }

  @TestOnly
  public Map<VirtualFile, GoDepProjectDependencies> getDepProjectDependencies() {
    // Returns the live map itself, so tests see later updates to it.
    return myDepProjectDependencies;
  }

  private static void log(@NotNull String message) {
    // The guard skips the trace call when tracing is off, though callers have already built the
    // message string.
    if (LOG.isTraceEnabled()) {
      LOG.trace(message);
    }
  }
}
