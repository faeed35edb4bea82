/*
 * Resolves Go import paths to package directories when Go Modules integration is enabled, and
 * supplies quick fixes and notification actions for imports that stay unresolved. The string-based
 * resolve keeps, per file, module or project, a concurrent map from import path to packages that
 * is rebuilt when the SDK, libraries, directory structure or module registry change; each path not
 * yet in the map goes through innerResolve. innerResolve tries the SDK source directory first,
 * then the Go module that contains the context file, then the Go modules of the IDEA module, and
 * finally those of every Go module in the project. The Go-module overloads look in a vendor
 * directory in vendoring mode, then in dependencies matched by import-path prefix, then in the
 * module itself. The reference-based resolve rebuilds the path up to the current segment and
 * reuses the single-module overload, while MyDebugLogger buffers one trace per resolution and
 * writes it in a single debug message.
 */
package com.selradex.vgo.imports;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.imports.DefaultGoImportResolver;
import com.selradex.psi.impl.imports.GoImportReference;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoGetPackageUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoDirectoryStructureModificationTracker;
import com.selradex.vgo.VgoChooseModuleDialog;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.mod.quickfix.VgoSyncDependencyFix;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each public method returns null, or UNSURE for the two capability checks, when Go Modules
 * integration is switched off in the project settings.
 */
public class VgoImportResolver implements GoImportResolver {
  /**
   * Used for the error on a file/module mismatch and for the debug traces flushed by
   * MyDebugLogger.
   */
  private static final Logger LOG = Logger.getInstance(VgoImportResolver.class);

  @Override
  @Nullable
  public Collection<GoPackage> resolve(@NotNull String importPath,
                                       @NotNull final Project project,
                                       @Nullable final Module contextModule,
                                       @Nullable ResolveState resolveState) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    // An empty path gives an empty list rather than null, so it reads as "nothing found" rather
    // than "integration disabled".
    if (importPath.isEmpty()) {
      return Collections.emptyList();
    }
    PsiElement context = GoPsiImplUtil.getContextElement(resolveState);
    PsiFile file = context != null ? context.getContainingFile() : null;
    // During completion the context is a copy of the file; mapping it back means the cache key and
    // the module lookup use the real file.
    final PsiFile originalFile = file != null ? (PsiFile)CompletionUtil.getOriginalOrSelf(file) : null;
    // When the file belongs to a different module, the error is logged and the cache is skipped,
    // so the result is computed directly from the given module and file with no debug trace.
    if (originalFile != null && contextModule != null && GoUtil.module(originalFile) != contextModule) {
      LOG.error("Resolve is requested with a file and unrelated module");
      // fallback to resolve through context file, not module:
      return innerResolve(importPath, project, contextModule, originalFile, MyDebugLogger.DISABLED);
    }

    // Cache owner is the file if known, else the module, else the project; for example, a resolve
    // with no context element in module M caches on M.
    final UserDataHolder userDataHolder = ObjectUtils.notNull(originalFile, ObjectUtils.notNull(contextModule, project));
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = CachedValuesManager
      .getManager(project)
      .getCachedValue(userDataHolder, () -> {
        // The module is recomputed from the holder: the file's module, the module itself, or null
        // when the holder is the project.
        Module contextModule1 = userDataHolder instanceof PsiFile
                                ? GoUtil.module(originalFile)
                                : ObjectUtils.tryCast(userDataHolder, Module.class);
        // Reads as (module set and disposed) or project disposed; returning null here makes
        // cachedMap null and the whole resolve return null.
        if (contextModule1 != null && contextModule1.isDisposed() || project.isDisposed()) {
          return null;
        }
        // Each import path is computed on its first get and stored with a weak value, so an
        // unreferenced result can be dropped and computed again later.
        ConcurrentMap<String, Collection<GoPackage>> map = ConcurrentFactoryMap.create(
          importPath1 -> {
            // A fresh logger per computation, because its buffer collects the trace of exactly one
            // resolution.
            MyDebugLogger log = new MyDebugLogger(false);
            log.resolveStarted(importPath1, userDataHolder);
            Collection<GoPackage> result = VgoImportResolver.innerResolve(importPath1, project, contextModule1, originalFile, log);
            log.resolveFinished(result);
            return result;
          }, ContainerUtil::createConcurrentWeakValueMap);
        GoDirectoryStructureModificationTracker structure = GoDirectoryStructureModificationTracker.getInstance();
        VgoModulesRegistry vgo = VgoModulesRegistry.getInstance(project);
        // The cached map is discarded whenever the SDK and libraries, the directory structure
        // tracker or the Go module registry report a change.
        return CachedValueProvider.Result.create(map, GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, contextModule1, structure, vgo));
      });
    return cachedMap != null ? cachedMap.get(importPath) : null;
  }

  @Nullable
  private static Collection<GoPackage> innerResolve(@NotNull String importPath,
                                                    @NotNull Project project,
                                                    @Nullable Module module,
                                                    @Nullable PsiElement context,
                                                    @NotNull MyDebugLogger log) {
    // A disposed module yields null instead of touching its SDK or Go modules.
    if (module != null && module.isDisposed()) {
      return null;
    }
    // SDK packages win over module dependencies; for example, "fmt" resolves to the fmt directory
    // under the SDK's src directory before any Go module is consulted.
    VirtualFile sdkHome = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    if (sdkHome != null) {
      VirtualFile directory = findFileByRelativePath(sdkHome, importPath);
      if (directory != null) {
        log.debug("Resolved to SDK by import path");
        return GoPackage.in(PsiManager.getInstance(project).findDirectory(directory), module);
      }
    }

    // For a code fragment the fragment's context element is used, so the host file decides which
    // Go module applies.
    if (context != null && context.getContainingFile() instanceof GoCodeFragment) {
      context = context.getContext();
    }

    VirtualFile contextFile = getContextFile(context);
    if (contextFile != null) {
      // The pair's first element is the Go module the context file belongs to; null means the file
      // lies outside every known Go module.
      Pair.NonNull<VgoModule, VgoDependency> moduleAndDependencyOfFile = VgoUtil.findModuleAndDependencyOfFile(project, module, contextFile);
      if (moduleAndDependencyOfFile == null) {
        // A file inside the SDK but outside any Go module falls back to the default resolution
        // over the import path's contexts.
        if (GoSdkUtil.isInSdk(project, module, contextFile)) {
          String canonicalImportPath = FileUtil.toCanonicalPath(importPath);
          List<VirtualFile> importPathContexts = GoImportReferenceSet.getImportPathContexts(importPath, project, module, context).toList();
          log.debug("Resolved to SDK by context file");
          return DefaultGoImportResolver.findPackagesInContexts(canonicalImportPath, importPathContexts, PsiManager.getInstance(project), module);
        }
        else {
          log.debug("Resolved to nothing, cannot find context Go Module");
          // An empty set, not null, is returned for files outside both the SDK and every Go
          // module.
          return Collections.emptySet();
        }
      }
      else {
        log.debug("Using single Go Module as a context");
        Collection<GoPackage> result = new LinkedHashSet<>();
        // The single-module overload returns directories, and each one is wrapped into packages
        // for the IDEA module; the LinkedHashSet drops duplicates and keeps the order found.
        for (PsiDirectory directory : innerResolve(importPath, project, module, moduleAndDependencyOfFile.first, log)) {
          result.addAll(GoPackage.in(directory, module));
        }
        return result;
      }
    }
    else if (module != null) {
      // With no context file, every Go module attached to the IDEA module is searched together.
      log.debug("Using Go Modules of IDEA module: " + module.getName());
      Collection<GoPackage> result = new LinkedHashSet<>();
      Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules(module);
      for (PsiDirectory directory : innerResolve(importPath, project, module, vgoModules, log)) {
        result.addAll(GoPackage.in(directory, module));
      }
      return result;
    }
    else {
      log.debug("Using all Go Modules as a context");
      Collection<GoPackage> result = new LinkedHashSet<>();
      // With neither file nor module, every Go IDEA module is searched, and its packages are tied
      // to that module rather than to a shared one.
      for (Module goModule : GoSdkUtil.getGoModules(project)) {
        Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules(goModule);
        for (PsiDirectory directory : innerResolve(importPath, project, goModule, vgoModules, log)) {
          result.addAll(GoPackage.in(directory, goModule));
        }
      }
      return result;
    }
  }

  @Nullable
  private static VirtualFile findFileByRelativePath(@Nullable VirtualFile root, @NotNull String relativePath) {
    // Returns null when the root is missing or no longer valid; otherwise the slash-separated path
    // is looked up below the root.
    return root == null || !root.isValid() ? null : root.findFileByRelativePath(relativePath);
  }

  @Nullable
  private static VirtualFile getContextFile(@Nullable PsiElement context) {
    // A directory context stands for itself; for any other element the original file of its
    // containing file is used, so completion copies map to the real file.
    return context instanceof PsiDirectory
           ? ((PsiDirectory)context).getVirtualFile()
           : context != null ? CompletionUtil.getOriginalOrSelf(context).getContainingFile().getVirtualFile() : null;
  }

  @NotNull
  private static Collection<PsiDirectory> innerResolve(@NotNull String importPath,
                                                       @NotNull Project project,
                                                       @Nullable Module module,
                                                       @NotNull VgoModule vgoModule,
                                                       @NotNull MyDebugLogger log) {
    boolean vendoringMode = VgoUtil.isVendoringMode(project, module);
    Set<PsiDirectory> result = new LinkedHashSet<>();
    // The vendor directory is considered only in vendoring mode, and getVendor skips it when the
    // module's own path starts with the import path.
    VirtualFile vendor = vendoringMode ? getVendor(vgoModule, importPath) : null;
    // When a vendor directory exists only it is searched; otherwise dependencies are tried in
    // order and the search stops at the first that adds a directory, because exists stops at the
    // first true.
    boolean resolved = vendor != null
                       ? addDirectory(result, project, findFileByRelativePath(vendor, importPath))
                       : ContainerUtil.exists(vgoModule.getDependencies(), dependency -> resolveInDependency(importPath, dependency, project, result));
    // Nothing found in vendor or dependencies falls back to the module itself, which is passed
    // where a dependency is expected.
    if (!resolved) {
      resolveInDependency(importPath, vgoModule, project, result);
    }
    log.resolveWithContextGoModule(vgoModule, resolved, vendor);
    return result;
  }

  @NotNull
  private static Collection<PsiDirectory> innerResolve(@NotNull String importPath,
                                                       @NotNull Project project,
                                                       @Nullable Module module,
                                                       @NotNull Collection<VgoModule> vgoModules,
                                                       @NotNull MyDebugLogger log) {
    boolean vendoringMode = VgoUtil.isVendoringMode(project, module);
    Set<PsiDirectory> result = new LinkedHashSet<>();
    // The modules themselves come first in the list, so a path inside a context module is tried
    // before any dependency.
    Collection<VgoDependency> dependencies = new ArrayList<>(vgoModules);
    for (VgoModule vgoModule : vgoModules) {
      log.debug("Context Go Module: " + vgoModule.getRoot().getPath());
      // A module with a vendor directory contributes only that directory, and its dependencies are
      // not queued; the module itself stays in the list.
      VirtualFile vendor = vendoringMode ? getVendor(vgoModule, importPath) : null;
      if (vendor != null) {
        log.debug("Resolving to vendor");
        addDirectory(result, project, findFileByRelativePath(vendor, importPath));
      }
      else {
        log.debug("Adding Go Module's dependencies for future resolve");
        // Unlike the single-module overload, every queued dependency is tried and all matches are
        // collected, with no stop at the first hit.
        dependencies.addAll(vgoModule.getDependencies());
      }
    }
    for (VgoDependency dependency : dependencies) {
      // The size before and after tells whether this dependency added a new directory; a directory
      // already in the set does not count.
      int resultsCount = result.size();
      resolveInDependency(importPath, dependency, project, result);
      log.resolveToGoModuleOrDependency(dependency, resultsCount != result.size());
    }
    return result;
  }

  @Nullable
  private static VirtualFile getVendor(@NotNull VgoModule vgoModule, @NotNull String importPath) {
    // A string-prefix test of the module's path against the request: module "example.com/m" with
    // request "example.com/m" or "example.com" gives null, while "example.com/m/pkg" does not
    // match and goes on to vendor.
    if (vgoModule.getImportPath().startsWith(importPath)) {
      return null;
    }
    VirtualFile root = vgoModule.getRoot();
    // Null when the root is invalid or has no vendor child.
    return root.isValid() ? root.findChild("vendor") : null;
  }

  /**
   * Returns true only when a new directory was added; a missing or invalid file, no PSI directory,
   * or a directory already in the set all give false.
   */
  private static boolean addDirectory(@NotNull Set<PsiDirectory> result, @NotNull Project project, @Nullable VirtualFile dependencyRoot) {
    if (dependencyRoot != null) {
      PsiDirectory directory = dependencyRoot.isValid() ? PsiManager.getInstance(project).findDirectory(dependencyRoot) : null;
      if (directory != null) {
        return result.add(directory);
      }
    }
    return false;
  }

  private static boolean resolveInDependency(@NotNull String importPath,
                                             @NotNull VgoDependency dependency,
                                             @NotNull Project project,
                                             @NotNull Set<PsiDirectory> result) {
    // An exact match maps to the dependency's root directory.
    if (importPath.equals(dependency.getImportPath())) {
      return addDirectory(result, project, dependency.getRoot());
    }
    // The trailing slash keeps "github.com/a/bc" from matching dependency "github.com/a/b"; for
    // "github.com/a/b/c" the remainder "c" is looked up under that dependency's root.
    String prefix = dependency.getImportPath() + "/";
    if (importPath.startsWith(prefix)) {
      VirtualFile root = dependency.getRoot();
      String relativePath = StringUtil.trimStart(importPath, prefix);
      return addDirectory(result, project, findFileByRelativePath(root, relativePath));
    }
    return false;
  }

  @Override
  public ResolveResult @Nullable [] resolve(@NotNull final GoImportReference reference) {
    PsiElement element = reference.getElement();
    final Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    final Module module = GoUtil.module(element);

    //sdk
    if (reference.isFirst() && !((GoImportReferenceSet)reference.getFileReferenceSet()).isRelativeImport()) {
      VirtualFile sdkHome = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
      if (sdkHome != null) {
        VirtualFile directory = findFileByRelativePath(sdkHome, reference.getCanonicalText());
        if (directory != null) {
          return createResults(project, directory);
        }
      }
    }

    VirtualFile contextFile = CompletionUtil.getOriginalOrSelf(element).getContainingFile().getVirtualFile();
    Pair.NonNull<VgoModule, VgoDependency> modules = VgoUtil.findModuleAndDependencyOfFile(project, module, contextFile);
    if (modules == null) {
      // Outside every Go module, files in the SDK get null and all other files get an empty array.
      return GoSdkUtil.isInSdk(project, module, reference.getElement().getContainingFile().getVirtualFile()) ? null : ResolveResult.EMPTY_ARRAY;
    }

    // The path covers the segments up to this reference, so for "github.com/a/b" the reference at
    // index 1 resolves "github.com/a".
    String importPath = getImportPath(reference);
    Collection<PsiDirectory> directories = innerResolve(importPath, project, module, modules.first, MyDebugLogger.DISABLED);
    if (!directories.isEmpty()) {
      return PsiElementResolveResult.createResults(directories);
    }
    // When nothing is found, the first segment gets an empty array and later segments get null.
    return reference.isFirst() ? ResolveResult.EMPTY_ARRAY : null;
  }

  @Override
  @NotNull
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // Both capability checks answer NO with integration on and UNSURE with it off.
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled() ? ThreeState.NO : ThreeState.UNSURE;
  }

  @Override
  @NotNull
  public ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled() ? ThreeState.NO : ThreeState.UNSURE;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    Module module = GoUtil.module(element);
    // Without an IDEA module no Go module can be looked up, so no fixes are offered.
    if (module == null) {
      return Collections.emptyList();
    }
    PsiFile file = element.getContainingFile();
    // A file without a virtual file passes null to the registry lookup; the only fix offered syncs
    // the Go module found.
    VgoModule vgoModule = VgoModulesRegistry.getInstance(project).findVgoModule(module, file != null ? file.getVirtualFile() : null);
    return vgoModule == null ? Collections.emptyList() : Collections.singletonList(new VgoSyncDependencyFix(vgoModule));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath,
                                                           @NotNull Project project,
                                                           @NotNull Notification notification) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    // The install-as-tool action is included in every returned list; each action expires the
    // notification before it acts.
    NotificationAction installAsToolAction = NotificationAction.createSimple(
      GoBundle.message("go.notification.install.as.tool.action.text"),
      () -> {
        notification.expire();
        GoGetPackageUtil.installTool(project, null, importPath);
      });
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules();
    if (vgoModules.isEmpty()) {
      return Collections.singletonList(installAsToolAction);
    }
    else if (vgoModules.size() == 1) {
      NotificationAction addToModuleAction = NotificationAction.createSimple(
        GoBundle.message("go.notification.add.to.module.action.text"),
        () -> {
          notification.expire();
          VgoModule firstModule = vgoModules.iterator().next();
          VgoUtil.addDependencyToGoMod(importPath, project, firstModule);
        });
      return Arrays.asList(addToModuleAction, installAsToolAction);
    }
    else {
      NotificationAction addToModuleAction = NotificationAction.createSimple(
        GoBundle.message("go.notification.add.to.module.action.text") + "...",
        () -> {
          notification.expire();
          VgoChooseModuleDialog dialog = new VgoChooseModuleDialog(project, vgoModules);
          if (dialog.showAndGet()) {
            for (VgoModule module : dialog.getSelectedModules()) {
              VgoUtil.addDependencyToGoMod(importPath, project, module);
            }
          }
        });
      return Arrays.asList(addToModuleAction, installAsToolAction);
    }
  }

  @NotNull
  private static ResolveResult[] createResults(@NotNull Project project, @Nullable VirtualFile directory) {
    // A null or non-directory file yields an empty array.
    PsiDirectory psiDirectory = directory != null ? PsiManager.getInstance(project).findDirectory(directory) : null;
    return psiDirectory != null ? PsiElementResolveResult.createResults(psiDirectory) : ResolveResult.EMPTY_ARRAY;
  }

  @NotNull
  private static String getImportPath(@NotNull GoImportReference reference) {
    StringBuilder importPath = new StringBuilder();
    for (FileReference fileReference : reference.getFileReferenceSet().getAllReferences()) {
      // References after the current one are skipped, so only the prefix up to and including this
      // segment is joined.
      if (fileReference.getIndex() <= reference.getIndex()) {
        // A slash goes before every segment except index 0, so the result has no leading slash.
        if (fileReference.getIndex() > 0) {
          importPath.append('/');
        }
        importPath.append(fileReference.getCanonicalText());
      }
    }
    return importPath.toString();
  }

  /**
   * Collects the steps of one resolution in a buffer and emits them in one debug message when
   * resolveFinished is called.
   */
  private static class MyDebugLogger {
    private final StringBuilder myBuffer = new StringBuilder();
    private final boolean myDisabled;

    /**
     * Shared instance that never touches its buffer, for resolutions that are not traced.
     */
    final static MyDebugLogger DISABLED = new MyDebugLogger(true);

    private MyDebugLogger(boolean disabled) {
      myDisabled = disabled;
    }

    void resolveStarted(@NotNull String importPath, @NotNull UserDataHolder context) {
      if (isDisabled()) return;
      myBuffer.append("Resolve started").append('\n');
      myBuffer.append("Import path: ").append(importPath).append('\n');
      if (context instanceof GoFile) {
        // A file with no virtual file is logged with the path "null".
        String path = Optional.ofNullable(((GoFile)context).getVirtualFile()).map(file -> file.getPath()).orElse("null");
        myBuffer.append("Context file: ").append(path).append('\n');
      }
      if (context instanceof Module) {
        myBuffer.append("Context module: ").append(((Module)context).getName()).append('\n');
      }
    }

    void debug(@NotNull String message) {
      if (isDisabled()) return;
      myBuffer.append(message).append('\n');
    }

    void resolveWithContextGoModule(@NotNull VgoModule vgoModule, boolean resolvedToVendorOrDependency, @Nullable VirtualFile vendor) {
      if (isDisabled()) return;
      myBuffer.append("Context Go Module: ").append(vgoModule.getRoot().getPath()).append('\n');
      // A false flag means the search fell back to the context Go module itself.
      if (resolvedToVendorOrDependency) {
        if (vendor != null) {
          myBuffer.append("Resolved to vendor").append('\n');
        }
        else {
          myBuffer.append("Resolved to context Go Module's dependency").append('\n');
        }
      }
      else {
        myBuffer.append("Resolving to context Go Module itself").append('\n');
      }
    }

    void resolveToGoModuleOrDependency(@NotNull VgoDependency moduleOrDependency, boolean resolved) {
      if (isDisabled()) return;
      // Only successful dependencies are logged; the root path is shown, or the import path when
      // the root is null.
      if (resolved) {
        String dependencyText = Optional.ofNullable(moduleOrDependency.getRoot())
          .map(file -> file.getPath())
          .orElse(moduleOrDependency.getImportPath());
        myBuffer.append("Resolved to Go Module or dependency: ").append(dependencyText).append('\n');
      }
    }

    void resolveFinished(@Nullable Collection<GoPackage> result) {
      if (isDisabled()) return;
      if (result == null) {
        myBuffer.append("Resolve result: null").append('\n');
      }
      else if(result.isEmpty()){
        myBuffer.append("Resolve result: no results").append('\n');
      }
      else {
        myBuffer.append("Resolve result:").append('\n');
        for (GoPackage aPackage : result) {
          myBuffer.append(aPackage.toString()).append('\n');
        }
      }
      // The only place the buffer is written out; trim removes the final newline.
      LOG.debug(myBuffer.toString().trim());
    }

    private boolean isDisabled() {
      // Also disabled whenever debug logging is off, so no trace text is built in normal runs.
      return myDisabled || !LOG.isDebugEnabled();
    }
  }
}
