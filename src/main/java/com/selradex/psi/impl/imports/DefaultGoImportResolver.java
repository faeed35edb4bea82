/*
 * Resolves Go import paths to packages and single import-path segments to directories, and offers
 * go-get fixes and notification actions for missing packages. The path-based resolve picks a file,
 * module or project as cache holder and keeps a per-holder map from import path to packages. Each
 * entry is filled lazily by innerResolve, and the map is invalidated through the SDK and library
 * dependencies from GoSdkUtil plus VFS structure changes. innerResolve looks the path up under
 * each context root and takes the first importable directory. If none is found and the path holds
 * a major-version element, it retries by matching go.mod module names.
 */
package com.selradex.psi.impl.imports;

import com.selradex.codeInsight.imports.GoGetPackageFix;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoGetPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultGoImportResolver implements GoImportResolver {
  private static final Logger LOG = Logger.getInstance(DefaultGoImportResolver.class);

  @Nullable
  @Override
  public Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module contextModule,
                                       @Nullable ResolveState resolveState) {
    PsiElement currentElement = GoPsiImplUtil.getCurrentElement(resolveState);
    PsiElement contextElement = GoPsiImplUtil.getContextElement(resolveState);

    Module module;
    PsiFile file;
    // When a current element exists it decides both module and file, and contextModule is ignored.
    if (currentElement != null) {
      module = GoUtil.module(currentElement);
      file = currentElement.getContainingFile();
    } else {
      module = contextModule;
      file = contextElement != null ? contextElement.getContainingFile() : null;
    }

    // The holder falls back from file to module to project, so results are cached per file
    // whenever a file is known.
    UserDataHolder cacheHolder = ObjectUtils.notNull(file, ObjectUtils.notNull(module, project));
    // The provider below derives the module from the file itself, so a file paired with a
    // different module is resolved uncached to keep that result out of the file's map.
    if (file != null && module != null && GoUtil.module(file) != module) {
      LOG.error("Resolve is requested with a file and unrelated module");
      return innerResolve(importPath, project, module, file);
    }
    // With a module, the provider rederives the module from the holder; without one, module stays
    // null even when the holder is a file.
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = module != null
      ? CachedValuesManager.getManager(project).getCachedValue(
          cacheHolder,
          () -> createResolveMap(project, cacheHolder))
      : CachedValuesManager.getManager(project).getCachedValue(
          cacheHolder,
          () -> createResolveMap(project, null, file)
      );
    // The map is null when the provider returned null for a disposed module or project; otherwise
    // get computes and stores the entry on first lookup.
    return cachedMap != null ? cachedMap.get(importPath) : null;
  }

  /**
   * Recovers file and module from the holder, taking the module from the file when the holder is a
   * file.
   */
  @Nullable
  private static CachedValueProvider.Result<ConcurrentMap<String, Collection<GoPackage>>> createResolveMap(@NotNull Project project,
                                                                                                          @NotNull UserDataHolder cacheHolder) {
    PsiFile file = ObjectUtils.tryCast(cacheHolder, PsiFile.class);
    Module module = file != null ? GoUtil.module(file) : ObjectUtils.tryCast(cacheHolder, Module.class);
    return createResolveMap(project, module, file);
  }

  @Nullable
  private static CachedValueProvider.Result<ConcurrentMap<String, Collection<GoPackage>>> createResolveMap(@NotNull Project project,
                                                                                                          @Nullable Module module,
                                                                                                          @Nullable PsiFile file) {
    // No map is built once the module or project is disposed.
    if ((module != null && module.isDisposed()) || project.isDisposed()) {
      return null;
    }
    // The weak-value backing map lets unused package collections be collected; a later get for the
    // same path recomputes them.
    ConcurrentMap<String, Collection<GoPackage>> result =
      ConcurrentFactoryMap
        .create(importPath -> innerResolve(importPath, project, module, file), ContainerUtil::createConcurrentWeakValueMap);
    ModificationTracker structure = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS;
    // Any VFS structure change, such as a file being created, deleted or moved, also drops the
    // whole map.
    return CachedValueProvider.Result.create(result, GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, module, structure));
  }

  @NotNull
  private static Collection<GoPackage> innerResolve(@NotNull String importPath,
                                                    @NotNull Project project,
                                                    @Nullable Module module,
                                                    @Nullable PsiElement context) {
    PsiManager manager = PsiManager.getInstance(project);
    // The canonical path is what gets looked up, while the contexts are computed from the original
    // path.
    String canonicalImportPath = FileUtil.toCanonicalPath(importPath);
    List<VirtualFile> importPathContexts = GoImportReferenceSet.getImportPathContexts(importPath, project, module, context).toList();

    // Direct lookup wins; the versioned fallback runs only when it finds nothing.
    List<GoPackage> packages = findPackagesInContexts(canonicalImportPath, importPathContexts, manager, module);
    if (!packages.isEmpty()) {
      return packages;
    }

    // An empty range means no version element, as for "a/b/c"; for "a/m/v2/sub" the range covers
    // "v2".
    TextRange versionElementRange = GoImportPathUtil.findVersionElement(canonicalImportPath);
    return versionElementRange.isEmpty()
           ? Collections.emptyList()
           : findVersionedPackage(canonicalImportPath, versionElementRange, importPathContexts, manager, module);
  }

  @NotNull
  private static Collection<GoPackage> findVersionedPackage(@NotNull String canonicalImportPath,
                                                            @NotNull TextRange versionElementRange,
                                                            @NotNull List<VirtualFile> importPathContexts,
                                                            @NotNull PsiManager manager,
                                                            @Nullable Module module) {
    // For "a/m/v2/sub" with the range at offsets 4 to 6, root is "a/m/", the versioned root
    // "a/m/v2" and the sub-path "/sub".
    String rootPackageImportPath = canonicalImportPath.substring(0, versionElementRange.getStartOffset());
    String rootPackageImportPathWithVersion = canonicalImportPath.substring(0, versionElementRange.getEndOffset());
    String subPackageImportPath = canonicalImportPath.substring(versionElementRange.getEndOffset());
    // Keeps root directories whose go.mod declares the versioned module name, so "a/m/v2" can be
    // served from a directory with no "v2" folder.
    StreamEx<VirtualFile> versionedPackageDirectories = findByRelativePath(rootPackageImportPath, importPathContexts)
      .filter(directory -> isVersionedPackage(rootPackageImportPathWithVersion, directory));

    return findPackagesInContexts(subPackageImportPath, versionedPackageDirectories.toList(), manager, module);
  }

  private static boolean isVersionedPackage(@NotNull String importPathWithVersion, @NotNull VirtualFile packageDirectory) {
    // go.mod must sit directly in the directory, and its module name must equal the versioned path
    // exactly.
    VirtualFile goModFile = packageDirectory.findChild("go.mod");
    return goModFile != null && importPathWithVersion.equals(GoUtil.getModuleName(goModFile));
  }

  /**
   * Roots are tried in list order and only the first importable directory is used, so a later root
   * holding the same path is shadowed; every package in that directory is returned.
   */
  public static List<GoPackage> findPackagesInContexts(@NotNull String importPath,
                                                       @NotNull List<VirtualFile> importPathContexts,
                                                       @NotNull PsiManager manager,
                                                       @Nullable Module module) {
    return findByRelativePath(importPath, importPathContexts)
      .filter(f -> GoImportReferenceSet.isImportableDirectory(f, module))
      .map(manager::findDirectory)
      .nonNull()
      .limit(1)
      .flatCollection(dir -> GoPackage.in(dir, module))
      .toList();
  }

  @NotNull
  private static StreamEx<VirtualFile> findByRelativePath(@NotNull String path, @NotNull List<VirtualFile> roots) {
    // Roots where the path does not exist are dropped.
    return StreamEx.of(roots).map(context -> context.findFileByRelativePath(path)).nonNull();
  }

  /**
   * Handles only special segments and returns null for any other: "." and ".." as the first
   * segment resolve from the importing file's directory, and a version segment resolves to the
   * previous segment's directory.
   */
  @Override
  public ResolveResult[] resolve(@NotNull GoImportReference reference) {
    String partText = reference.getCanonicalText();
    if (reference.isFirst()) {
      // getOriginalOrSelf maps a completion copy back to the real element, so the directory is
      // that of the real file.
      PsiDirectory directory = CompletionUtil.getOriginalOrSelf(reference.getElement()).getContainingFile().getParent();
      if (".".equals(partText)) {
        // An empty array, unlike null, marks the segment as handled but unresolved.
        return directory != null ? new PsiElementResolveResult[]{new PsiElementResolveResult(directory)} : ResolveResult.EMPTY_ARRAY;
      }
      else if ("..".equals(partText)) {
        PsiDirectory grandParent = directory != null ? directory.getParentDirectory() : null;
        return grandParent != null ? new PsiElementResolveResult[]{new PsiElementResolveResult(grandParent)} : ResolveResult.EMPTY_ARRAY;
      }
    } 
    else if (GoImportPathUtil.isVersionElement(partText)) {
      FileReferenceSet referenceSet = reference.getFileReferenceSet();
      // The versioned path runs from the first segment's start through this segment's end, e.g.
      // "a/m/v2" for segment "v2" in "a/m/v2/sub".
      int startOffset = referenceSet.getReference(0).getRangeInElement().getStartOffset();
      int endOffset = reference.getRangeInElement().getEndOffset();
      String importPathWithVersion = referenceSet.getElement().getText().substring(startOffset, endOffset);
      PsiFileSystemItem context = referenceSet.getReference(reference.getIndex() - 1).resolve();
      VirtualFile contextDirectory = context != null ? context.getVirtualFile() : null;
      // A real child named like the version takes precedence; only without one, and with a
      // matching go.mod in the previous segment's directory, does "v2" resolve to that same
      // directory.
      if (contextDirectory != null && contextDirectory.findChild(partText) == null &&
          isVersionedPackage(importPathWithVersion, contextDirectory)) {
        return new PsiElementResolveResult[]{new PsiElementResolveResult(context)};
      }
    }
    return null;
  }
 
  @NotNull
  @Override
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // The answer follows the SDK chosen for the module.
    return ThreeState.fromBoolean(GoSdkService.getInstance(project).getSdk(module).supportsCanonicalPaths());
  }

  @NotNull
  @Override
  public ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    return ThreeState.YES;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    // The fix receives the whole import path text, not just the unresolved segment.
    return Collections.singletonList(new GoGetPackageFix(reference.getFileReferenceSet().getPathString()));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath,
                                                           @NotNull Project project, 
                                                           @NotNull Notification notification) {
    return Collections.singletonList(
      NotificationAction.createSimple(GoBundle.message("go.notification.add.to.gopath.action.text"), () -> {
        // Expires the notification first, then fetches the package with no module passed.
        notification.expire();
        GoGetPackageUtil.goGetPackage(project, null, importPath);
      })
    );
  }
}
