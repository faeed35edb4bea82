/*
 * Flags go.mod requirements and replacements that no code in the module uses, and reports ones
 * that cannot be resolved as missing. The visitor handles module specs inside require directives
 * and each replacement in replace directives. Direct requirements are checked against the import
 * index under the go.mod directory. Requirements marked indirect, and replacement sources, are
 * checked by a breadth-first walk over imports that starts in the module's own files and follows
 * into dependency directories. The walk's result, the module roots and the current module are
 * computed once and kept with the inspection session, so every spec in one file reuses them.
 */
package com.selradex.vgo.mod.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.index.GoImportIndex;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.core.GoProblemsHolderImpl;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.highlighting.VgoAnnotator;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplaceDirective;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.selradex.vgo.mod.psi.VgoRequireDirective;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.selradex.vgo.mod.psi.impl.VgoReference;
import com.selradex.vgo.mod.quickfix.VgoDownloadAllMissingModulesFix;
import com.selradex.vgo.mod.quickfix.VgoDownloadSingleMissingModuleFix;
import com.selradex.vgo.mod.quickfix.VgoSyncDependencyFix;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.openapi.vfs.newvfs.impl.NullVirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.CharTrie;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoUnusedDependencyInspection extends LocalInspectionTool {
  /**
   * Filesystem paths of every registered module root for the file's IDE module, cached in the
   * session by getModulesRoots.
   */
  private static final Key<Set<String>> MODULES_ROOTS = Key.create("VGO_MODULES_ROOTS");
  /**
   * Module descriptor for the inspected go.mod, cached in the session by getCurrentModule; a null
   * lookup is not remembered and is retried on the next call.
   */
  private static final Key<VgoModule> CURRENT_MODULE = Key.create("VGO_CURRENT_MODULE");
  /**
   * Matches a trailing comment such as "// indirect" or "//\tindirect foo": any spaces or tabs
   * after the slashes, then the word, then anything.
   */
  private static final Pattern INDIRECT_COMMENT_PATTERN = Pattern.compile("//[ \t]*indirect.*");

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder unwrappedHolder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    // Wraps the platform holder so every visitor method below reports through the same Go-specific
    // holder.
    GoProblemsHolder holder = new GoProblemsHolderImpl(unwrappedHolder);
    return new VgoVisitor() {
      @Override
      public void visitModuleSpec(@NotNull VgoModuleSpec moduleSpec) {
        super.visitModuleSpec(moduleSpec);
        PsiElement identifier = moduleSpec.getIdentifier();

        // Without a resolved module, nothing else can be checked, so the spec itself is marked as
        // an unresolved dependency, whether or not it sits in a require directive.
        VgoModule currentModule = getCurrentModule();
        if (currentModule == null) {
          GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.unresolved.dependency");
          holder.registerProblem(identifier, message, ProblemHighlightType.ERROR);
          return;
        }

        // Only specs that are direct children of a require directive are checked here; the sources
        // of replace lines are handled in visitReplacement.
        VgoRequireDirective requireDirective = ObjectUtils.tryCast(moduleSpec.getParent(), VgoRequireDirective.class);
        if (requireDirective == null) return;
        // The vendor test looks for a "vendor" subdirectory next to the go.mod file.
        if (hasIndirectComment(moduleSpec) &&
            Optional.of(moduleSpec.getContainingFile())
              .map(PsiFile::getParent)
              .map(p -> p.findSubdirectory("vendor"))
              .isPresent()) {

          // indirect dependencies are not checked when there's a vendor directory
          return;
        }

        String modulePath = StringUtil.unquoteString(identifier.getText());

        if (VgoReference.isLocalPath(moduleSpec)) {
          // do not check unused local dependencies
          return;
        }

        // A require without parentheses holds one module, so the whole directive is highlighted
        // and becomes what the fixes act on; inside a parenthesized block only that spec is.
        PsiElement problemElement = requireDirective.getLparen() == null ? requireDirective : moduleSpec;

        // Download fixes are offered only when the path does not resolve to files and the vendor
        // directory does not need syncing instead.
        boolean fixableByDownload = !VgoAnnotator.hasResolvableFileReference(moduleSpec) &&
                                    !VgoSyncDependencyFix.shouldUpdateVendor(moduleSpec.getProject(), GoUtil.module(moduleSpec),
                                                                             currentModule.getRoot());

        LocalQuickFix[] fixes = fixableByDownload ? createDownloadFixes(modulePath, null) : LocalQuickFix.EMPTY_ARRAY;
        // The tidy sync fix always comes first, so an unused dependency can be removed even when
        // no download fix applies.
        LocalQuickFix[] unusedDepFixes = ArrayUtil.prepend(new VgoSyncDependencyFix(currentModule, VgoSyncDependencyFix.Command.TIDY),
                                                           fixes);

        // Indirect requirements are never imported directly, so they need the transitive walk;
        // direct ones only need a lookup in the import index.
        boolean isUnused = hasIndirectComment(moduleSpec) 
                           ? registerProblemIfDependencyIsUnusedTransitively(problemElement, currentModule, modulePath, unusedDepFixes)
                           : registerProblemIfDependencyIsUnused(problemElement, modulePath, unusedDepFixes);

        // A dependency that is used but whose files cannot be found is a missing download, not an
        // unused entry.
        if (!isUnused && !VgoAnnotator.hasResolvableFileReference(moduleSpec)) {
          registerMissingDependencyProblem(identifier, currentModule, fixes);
        }
      }

      @Override
      public void visitReplacement(@NotNull VgoReplacement replacement) {
        super.visitReplacement(replacement);

        VgoModule vgoModule = getCurrentModule();
        // With unknown dependencies, no replacement can be judged, so nothing is reported.
        if (vgoModule == null || vgoModule.dependenciesAreUnknown()) return;

        VgoModuleSpec sourceModuleSpec = replacement.getSource();
        String sourceModulePath = StringUtil.unquoteString(sourceModuleSpec.getIdentifier().getText());

        // A replacement whose source path is not among the module's dependencies is reported on
        // each non-local path, with a sync fix.
        if (!ContainerUtil.exists(vgoModule.getDependencies(),
                                  dependency -> Objects.equals(dependency.getImportPath(), sourceModulePath))) {
          processNonLocalModuleIdentifiersInReplacement(replacement, identifier -> {
            holder.registerProblem(identifier, GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.unresolved.dependency"),
                                   ProblemHighlightType.WEAK_WARNING, new VgoSyncDependencyFix(vgoModule));
          });
          return;
        }

        VgoReplaceDirective replaceDirective = ObjectUtils.tryCast(replacement.getParent(), VgoReplaceDirective.class);
        // A replace directive holding just this one replacement is highlighted as a whole, so
        // deleting it removes the directive too.
        PsiElement problemElement = replaceDirective != null && replaceDirective.getReplacementList().size() == 1 ? replaceDirective : replacement;

        VgoModuleSpec targetModuleSpec = replacement.getTarget();
        String targetModulePath = ObjectUtils.doIfNotNull(targetModuleSpec, t -> t.getIdentifier().getText());

        // Unlike requirements, a replacement pointing at a local directory cannot be fixed by
        // download.
        boolean fixableByDownload = !VgoAnnotator.hasResolvableFileReference(sourceModuleSpec) &&
                                    !VgoSyncDependencyFix.shouldUpdateVendor(replacement.getProject(), GoUtil.module(replacement),
                                                                             vgoModule.getRoot()) &&
                                    !VgoReference.isLocalPath(targetModuleSpec);
        LocalQuickFix[] downloadFixes = fixableByDownload ? createDownloadFixes(sourceModulePath, targetModulePath) : LocalQuickFix.EMPTY_ARRAY;
        // The delete fix is built with the class of the element it targets, so it removes either
        // the directive or the single replacement.
        LocalQuickFix[] unusedDepFixes = ArrayUtil.prepend(new GoDeleteQuickFix(() -> GoBundle.message("vgo.fix.delete.replacement"), problemElement.getClass()), downloadFixes);
        // Replacements always use the transitive check, so an unsure result also counts as
        // reported and suppresses the missing-dependency error.
        if (!registerProblemIfDependencyIsUnusedTransitively(problemElement, vgoModule, sourceModulePath, unusedDepFixes) &&
            !VgoAnnotator.hasResolvableFileReference(sourceModuleSpec)) {
          processNonLocalModuleIdentifiersInReplacement(replacement, identifier -> {
            registerMissingDependencyProblem(identifier, vgoModule, downloadFixes);
          });
        }
      }

      private void processNonLocalModuleIdentifiersInReplacement(@NotNull VgoReplacement replacement,
                                                                 @NotNull Consumer<PsiElement> consumer) {
        // Either side may be absent (nonNull drops it), and local paths are skipped because they
        // point at directories, not downloadable modules.
        StreamEx.of(replacement.getSource(), replacement.getTarget())
                .nonNull()
                .filter(moduleSpec -> !VgoReference.isLocalPath(moduleSpec))
                .map(moduleSpec -> moduleSpec.getIdentifier())
                .forEach(consumer);
      }

      private LocalQuickFix @NotNull [] createDownloadFixes(@NotNull @NlsSafe String modulePath, @Nullable @NlsSafe String replacementModulePath) {
        // Returns a fresh array on each call, so callers may prepend to it without affecting other
        // problems.
        LocalQuickFix[] fixes = new LocalQuickFix[]{
          new VgoDownloadSingleMissingModuleFix(modulePath, replacementModulePath),
          new VgoDownloadAllMissingModulesFix()
        };
        return fixes;
      }

      private void registerMissingDependencyProblem(@NotNull PsiElement problemElement, @NotNull VgoModule vgoModule,
                                                    LocalQuickFix @NotNull [] downloadFixes) {
        // The sync fix is prepended, so it is listed ahead of the download fixes.
        holder.registerProblem(problemElement, GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.missing.dependency"),
                               ProblemHighlightType.ERROR, ArrayUtil.prepend(new VgoSyncDependencyFix(vgoModule), downloadFixes));
      }

      private boolean registerProblemIfDependencyIsUnused(@NotNull PsiElement problemElement, @NotNull String modulePath,
                                                          LocalQuickFix @NotNull [] fixes) {
        if (checkIfDependencyIsUnused(modulePath)) {
          holder.registerProblem(problemElement, GoInspectionMessageWithI18n.message("go.inspection.problem.unused.dependency"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes);
          return true;
        }
        return false;
      }

      private boolean registerProblemIfDependencyIsUnusedTransitively(@NotNull PsiElement problemElement, @NotNull VgoModule vgoModule,
                                                                      @NotNull String modulePath, LocalQuickFix @NotNull [] fixes) {
        // YES reports an unused dependency; UNSURE reports a weaker "possibly unused" warning; NO
        // reports nothing and returns false so the caller may check for a missing dependency.
        ThreeState isUnused = checkIfDependencyIsUnusedTransitively(holder.getProject(), vgoModule, modulePath);
        if (isUnused == ThreeState.YES) {
          holder.registerProblem(problemElement, GoInspectionMessageWithI18n.message("go.inspection.problem.unused.dependency"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes);
          return true;
        }
        if (isUnused == ThreeState.UNSURE) {
          // When the answer is unsure, downloading every missing module is the step most likely to
          // settle it, so that fix is raised in priority.
          LocalQuickFix[] uncertaintyFixes = prioritizeDownloadAllFix(fixes, vgoModule);
          holder.registerProblem(problemElement, GoInspectionMessageWithI18n.message("go.inspection.problem.possibly.unused.dependency"),
                                 ProblemHighlightType.WEAK_WARNING, uncertaintyFixes);
          return true;
        }
        return false;
      }

      private LocalQuickFix @NotNull [] prioritizeDownloadAllFix(LocalQuickFix @NotNull [] downloadFixes, @NotNull VgoModule vgoModule) {
        LocalQuickFix highPriorityFix = new VgoDownloadAllMissingModulesFix(PriorityAction.Priority.HIGH);
        // The null argument lets the predicate decide every match; the index is -1 when no
        // download-all fix is present.
        int downloadAllFixIndex = ArrayUtil.indexOf(downloadFixes, null,
                                                    (fix, index) -> fix instanceof VgoDownloadAllMissingModulesFix);
        // The array is cloned before the swap so the caller's array, which other problems may
        // share, stays unchanged.
        if (downloadAllFixIndex > 0) {
          downloadFixes = downloadFixes.clone();
          downloadFixes[downloadAllFixIndex] = highPriorityFix;

        }
        // A high-priority download-all fix is added only when none exists and the module has no
        // vendor directory.
        if (downloadAllFixIndex < 0 && !vgoModule.hasVendor()) {
          downloadFixes = ArrayUtil.prepend(highPriorityFix, downloadFixes);
        }
        return downloadFixes;
      }

      private boolean checkIfDependencyIsUnused(@NotNull String unquotedDependencyName) {
        VirtualFile currentFile = holder.getFile().getVirtualFile();
        // A file with no virtual file, such as one that exists only in memory, is never called
        // unused.
        if (currentFile == null) return false;

        VirtualFile moduleRootDirectory = currentFile.getParent();
        Set<String> moduleRoots = getModulesRoots();
        if (moduleRoots == null) return false;
        GlobalSearchScope scope = GlobalSearchScopesCore.directoryScope(holder.getProject(), moduleRootDirectory, true);

        // Searches files in the go.mod directory and below whose imports start with the path, and
        // walks up from each to its nearest registered module root. A false from the processor
        // ends the search when that root is this module's directory; files under a nested module,
        // or under no module, let it continue. Only a search that finishes without such a file
        // counts as unused.
        return GoImportIndex.processFilesContainingImportPrefix(scope, unquotedDependencyName, file -> {
          for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
            String path = dir.getPath();
            if (moduleRoots.contains(path)) {
              return !moduleRootDirectory.getPath().equals(path);
            }
          }
          return true;
        });
      }

      @NotNull
      private ThreeState checkIfDependencyIsUnusedTransitively(@NotNull Project project, @NotNull VgoModule vgoModule, @NotNull String searchedModule) {
        // The result is computed once per inspection session and is also dropped on any PSI
        // change, so all specs in one pass share one walk of the module.
        MyModuleDependenciesHolder.Result calculationResult = CachedValuesManager.getManager(project).getCachedValue(
          session, () -> CachedValueProvider.Result.create(
            new MyModuleDependenciesHolder(project, vgoModule).collectUsedModules(),
            PsiModificationTracker.MODIFICATION_COUNT));
        if (calculationResult.usedModules.contains(searchedModule)) return ThreeState.NO;

        // With some dependency directories missing, or a vendor directory present, the walk may
        // not have seen every import, so absence is only UNSURE.
        return calculationResult.haveMissingPackages || vgoModule.hasVendor() ? ThreeState.UNSURE : ThreeState.YES;
      }

      @Nullable
      private Set<String> getModulesRoots() {
        Set<String> modulesRoots = session.getUserData(MODULES_ROOTS);
        if (modulesRoots == null) {
          Module module = GoUtil.module(holder.getFile());
          if (module == null) return null;
          // Maps each registered module of the IDE module to its root path, so nested modules can
          // be told apart by path in checkIfDependencyIsUnused.
          modulesRoots = ContainerUtil
            .map2Set(VgoModulesRegistry.getInstance(holder.getProject()).getModules(module),
                     m -> m.getRoot().getPath());
          session.putUserData(MODULES_ROOTS, modulesRoots);
        }
        return modulesRoots;
      }
      
      @Nullable
      private VgoModule getCurrentModule() {
        VgoModule vgoModule = session.getUserData(CURRENT_MODULE);
        if (vgoModule == null) {
          Module module = GoUtil.module(holder.getFile());
          if (module == null) return null;

          vgoModule = VgoModulesRegistry.getInstance(holder.getProject()).findVgoModule(module, holder.getFile().getVirtualFile());
          session.putUserData(CURRENT_MODULE, vgoModule);
        }
        return vgoModule;
      }
    };
  }

  public static boolean hasIndirectComment(@NotNull VgoModuleSpec moduleSpec) {
    PsiElement child = moduleSpec.getLastChild();
    return child instanceof PsiComment && INDIRECT_COMMENT_PATTERN.matcher(child.getText()).matches();
  }

  /**
   * Finds the module paths that the module's code reaches through imports, followed transitively
   * into dependency directories. Import paths are queued by scanning files, and each queued
   * package is visited once. A trie of known module paths maps each package to the module that
   * owns it.
   */
  private static class MyModuleDependenciesHolder {
    /**
     * Keys are trie node indices of module paths; values are their directories, or null when no
     * directory is found.
     */
    @NotNull private final Int2ObjectMap<VirtualFile> myDependencyDirMap = new Int2ObjectOpenHashMap<>();
    @NotNull private final Project myProject;
    @NotNull private final VgoModule myVgoModule;
    @NotNull private final VirtualFile myModuleDirectory;
    @Nullable private final VirtualFile myVendorDir;

    @NotNull private final CharTrie myTrie = new CharTrie();
    @NotNull private final Queue<String> mySearchQueue = new ArrayDeque<>();
    @NotNull private final Set<String> myUsedPackages = new HashSet<>();
    /**
     * Set when a reached package belongs to a known module that has no directory, which makes the
     * final answer uncertain.
     */
    private boolean haveMissingPackages = false;

    private static final Logger LOG = Logger.getInstance(MyModuleDependenciesHolder.class);

    private MyModuleDependenciesHolder(@NotNull Project project, @NotNull VgoModule vgoModule) {
      myProject = project;
      myVgoModule = vgoModule;

      myModuleDirectory = vgoModule.getRoot();
      VirtualFile vendorFile = myModuleDirectory.findChild("vendor");
      // A file named vendor that is not a directory is ignored.
      myVendorDir = vendorFile != null && vendorFile.isDirectory() ? vendorFile : null;
    }

    @NotNull
    private Result collectUsedModules() {
      // The module itself is added so imports of its own packages resolve to its root and are
      // followed like dependency packages.
      addDependencyToTrieAndMap(myVgoModule);
      for (VgoDependency dep : myVgoModule.getDependencies()) {
        addDependencyToTrieAndMap(dep);
      }

      // Roots of other registered modules and the vendor directory are excluded from the initial
      // scan, so only this module's own files seed the walk.
      Set<VirtualFile> excludedDirs = ContainerUtil.map2Set(VgoModulesRegistry.getInstance(myProject).getModules(), m -> m.getRoot());
      excludedDirs.remove(myModuleDirectory);
      ContainerUtil.addIfNotNull(excludedDirs, myVendorDir);

      long time = TimeoutUtil.measureExecutionTime(() -> {
        scanDirectory(myModuleDirectory, virtualFile -> !excludedDirs.contains(virtualFile));
        findDependencies();
      });
      LOG.debug(String.format("collectUsedModules took %d ms", time));

      // The used module paths are derived from the visited packages only after the walk ends.
      return new Result(calcUsedModules(), haveMissingPackages);
    }

    private static class Result {
      @NotNull private final Set<String> usedModules;
      private final boolean haveMissingPackages;

      private Result(@NotNull Set<String> usedModules, boolean haveMissingPackages) {
        this.usedModules = usedModules;
        this.haveMissingPackages = haveMissingPackages;
      }
    }

    private void addDependencyToTrieAndMap(@NotNull VgoDependency dep) {
      VirtualFile root = null;
      // A vendored copy takes precedence over the dependency's own root.
      if (myVendorDir != null) {
        root = myVendorDir.findFileByRelativePath(dep.getImportPath());
      }
      // When neither gives a directory, null is stored, which later marks packages of this module
      // as missing.
      if (root == null) {
        root = dep.getRoot();
      }
      // The trie node index of the full import path serves as the map key, and lookups reach it by
      // walking the trie.
      int hashCode = myTrie.getHashCode(dep.getImportPath());
      myDependencyDirMap.put(hashCode, root);
    }

    private void scanDirectory(@NotNull VirtualFile dir, @Nullable VirtualFileFilter filter) {
      // The filter stops descent into excluded directories, and returning true continues the
      // iteration.
      VfsUtilCore.iterateChildrenRecursively(dir, filter, file -> {
        scanFile(file);
        return true;
      });
    }

    private void findDependencies() {
      while (!mySearchQueue.isEmpty()) {
        String currentPkg = mySearchQueue.remove();

        // skip packages that were already visited
        if (!myUsedPackages.add(currentPkg)) {
          continue;
        }

        Pair<VirtualFile, Integer> moduleInfo = findModuleDirectoryAndNameLength(currentPkg);
        if (moduleInfo != null) {
          if (moduleInfo.first == null) {
            haveMissingPackages = true;
          }
          else {
            // The module-path prefix is cut off, and the rest is resolved under the module
            // directory. Only the package directory's immediate children are scanned, because a Go
            // package does not include its subdirectories.
            VirtualFile pkgDir = moduleInfo.first.findFileByRelativePath(currentPkg.substring(moduleInfo.second));
            if (pkgDir != null) {
              for (VirtualFile file : pkgDir.getChildren()) {
                scanFile(file);
              }
            }
          }
        }
      }
    }

    private void scanFile(VirtualFile file) {
      // Lets a long scan stop when the inspection is cancelled.
      ProgressManager.checkCanceled();
      // Each import path in the file is appended to the search queue and processed later by
      // findDependencies.
      GoImportIndex.processImportPathsInFile(myProject, file, new CommonProcessors.CollectProcessor<>(mySearchQueue));
    }

    // finds the longest known dependency path that prefixes the package name, with its directory and path length
    @Nullable
    private Pair<@Nullable VirtualFile, Integer> findModuleDirectoryAndNameLength(@NotNull String packageName) {
      // Whole path elements are matched, so "github.com/a/bc" never matches a module
      // "github.com/a/b".
      Iterable<String> packageNameElements = StringUtil.tokenize(packageName, "/");

      int index = 0;
      int length = 0;
      for (String element : packageNameElements) {
        // Each element after the first must be preceded by a slash node in the trie.
        boolean prependSlash = length != 0;
        int newIndex = findElementInTrie(index, element, prependSlash);
        // A node index of 0 means no child was found, so the match ends at the last complete
        // element.
        if (newIndex == 0) break;
        index = newIndex;

        if (prependSlash) {
          length++;
        }
        // For "github.com/x/y/pkg" with module "github.com/x/y": lengths 10, 12 and 14 are
        // reached, "/pkg" fails, and the result length is 14.
        length += element.length();
      }

      if (index == 0) return null;

      // The default separates nodes that are not module paths from stored null directories, which
      // are returned as a pair with null.
      VirtualFile dependency = myDependencyDirMap.getOrDefault(index, NullVirtualFile.INSTANCE);
      if (NullVirtualFile.INSTANCE.equals(dependency)) return null;

      return Pair.create(dependency, length);
    }

    private int findElementInTrie(int index, @NotNull String element, boolean prependSlash) {
      if (prependSlash) {
        // Moves to the slash child first, so elements join exactly as in the stored path.
        index = myTrie.findSubNode(index, '/');
        if (index == 0) return 0;
      }

      for (int i = 0; i < element.length(); i++) {
        index = myTrie.findSubNode(index, element.charAt(i));
        if (index == 0) return 0;
      }

      return index;
    }

    @NotNull
    private Set<String> calcUsedModules() {
      Set<String> usedModules = new HashSet<>();
      for (String pkg : myUsedPackages) {
        Pair<VirtualFile, Integer> moduleInfo = findModuleDirectoryAndNameLength(pkg);
        if (moduleInfo != null) {
          usedModules.add(pkg.substring(0, moduleInfo.second));
        }
      }
      return usedModules;
    }
  }
}
