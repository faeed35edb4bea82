/*
 * Scores Go completion and import candidates by where the candidate's file sits relative to the
 * vgo module of the completion position. Files under the module root score highest, then files
 * under direct (non-indirect) dependency roots, then files under the SDK source directory, and
 * anything else scores zero. Both the completion entry point `weigh` and the imports entry point
 * `weight` pass through `weight`. It resolves the module pair, the direct-dependency roots and a
 * directory-to-weight map, and caches each one on the given UserDataHolder so later candidates on
 * the same holder reuse them. The score comes from walking up the candidate's directory chain.
 */
package com.selradex.vgo;

import com.selradex.GoLanguage;
import com.selradex.codeInsight.imports.GoImportsWeigher;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoPackageWeigher extends CompletionWeigher implements GoImportsWeigher {

  /**
   * Maps directories to weights on the data holder. Every directory a walk passes gets the walk's
   * result, so later candidates in the same or deeper directories stop as soon as they reach a
   * cached entry.
   */
  private static final Key<Map<VirtualFile, Integer>> DIR_WEIGHT = Key.create("vgo.package.weigher.dir.weight.cache");
  private static final Key<Pair<Module, VgoModule>> VGO_MODULE = Key.create("vgo.package.weigher.vgo.module");
  private static final Key<List<VirtualFile>> VGO_DEP_ROOTS = Key.create("vgo.package.weigher.vgo.dep.roots");

  /**
   * The weights are ordered: same module, then direct dependency, then SDK, then anything else.
   */
  private static final int SAME_MODULE_WEIGHT = 3;
  private static final int DIRECT_DEPENDENCY_WEIGHT = 2;
  private static final int SDK_WEIGHT = 1;
  private static final int DEFAULT_WEIGHT = 0;

  @Override
  public Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    Project project = location.getProject();
    PsiElement position = location.getCompletionParameters().getOriginalPosition();
    Language language = position != null ? position.getLanguage() : null;
    // A null position or a non-Go position gives no weight at all.
    if (language != GoLanguage.INSTANCE) return null;
    PsiElement completionElement = element.getPsiElement();
    PsiFile file = completionElement != null ? completionElement.getContainingFile() : null;
    // The completion location serves as the data holder, so all three caches live on it.
    return weight(project, position, file, location);
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled();
  }

  @Override
  @Nullable
  public Integer weight(@NotNull Project project,
                        @Nullable PsiElement position,
                        @Nullable PsiFile fileToWeight,
                        @NotNull UserDataHolder dataHolder) {
    VirtualFile lookupElementFile = fileToWeight != null ? fileToWeight.getVirtualFile() : null;
    if (position == null || lookupElementFile == null) return null;

    Pair<Module, VgoModule> moduleInfo = getVgoModule(project, dataHolder, position);
    com.intellij.openapi.module.Module module = moduleInfo.first;
    VgoModule vgoModule = moduleInfo.second;

    // Positions outside a Go module, or outside any vgo module, get no weight.
    if (module == null || vgoModule == null) return null;

    // The SDK source directory may be null; `getWeight` then never matches the SDK case, because
    // `equals(null)` is false.
    VirtualFile sdkSrcDir = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    return getWeight(vgoModule.getRoot(), getDirectDependencyRoots(dataHolder, vgoModule), sdkSrcDir, lookupElementFile, dataHolder);
  }

  @NotNull
  private static Pair<com.intellij.openapi.module.Module, VgoModule> getVgoModule(@NotNull Project project,
                                                                                  @NotNull UserDataHolder dataHolder,
                                                                                  @Nullable PsiElement position) {
    // The pair is cached even when either half is null, so a failed lookup is not retried on this
    // holder. Later calls get the first position's result whatever position they pass.
    Pair<com.intellij.openapi.module.Module, VgoModule> cached = dataHolder.getUserData(VGO_MODULE);
    if (cached != null) return cached;

    Module module = position != null ? GoUtil.module(position.getOriginalElement()) : null;
    PsiFile positionFile = position != null ? position.getContainingFile() : null;
    VgoModule vgoModule = module != null && positionFile != null ?
                          VgoModulesRegistry.getInstance(project).findVgoModule(module, positionFile.getVirtualFile()) : null;
    Pair<Module, VgoModule> result = Pair.create(module, vgoModule);

    dataHolder.putUserData(VGO_MODULE, result);

    return result;
  }

  @NotNull
  private static List<VirtualFile> getDirectDependencyRoots(@NotNull UserDataHolder dataHolder, @NotNull VgoModule vgoModule) {
    // These roots are computed from the first vgo module seen on this holder and reused
    // afterwards.
    List<VirtualFile> result = dataHolder.getUserData(VGO_DEP_ROOTS);
    if (result != null) return result;

    result = new ArrayList<>();
    for (VgoDependency dep : vgoModule.getDependencies()) {
      VirtualFile depRoot = dep.getRoot();
      // A dependency counts only if it has a root, is a VgoDependencyImpl and is not marked
      // indirect.
      if (depRoot != null && dep instanceof VgoDependencyImpl && !((VgoDependencyImpl)dep).isIndirect()) {
        result.add(depRoot);
      }
    }

    dataHolder.putUserData(VGO_DEP_ROOTS, result);

    return result;
  }

  private static int getWeight(@NotNull VirtualFile moduleRoot,
                               @NotNull List<VirtualFile> depRoots,
                               @Nullable VirtualFile sdkSrcDir,
                               @NotNull VirtualFile file,
                               @NotNull UserDataHolder dataHolder) {
    Map<VirtualFile, Integer> weightCache = dataHolder.getUserData(DIR_WEIGHT);

    if (weightCache == null) {
      weightCache = new HashMap<>();
      dataHolder.putUserData(DIR_WEIGHT, weightCache);
    }

    int result = DEFAULT_WEIGHT;
    List<VirtualFile> visited = new ArrayList<>();
    // A plain file is replaced by its parent, so the walk and the cache keys are always
    // directories.
    if (!file.isDirectory()) file = file.getParent();
    // walk up the directory tree until a known root is reached
    while (file != null) {
      // A cache hit ends the walk, and its weight is copied to every directory visited below it.
      Integer cachedResult = weightCache.get(file);
      if (cachedResult != null) {
        result = cachedResult;
        break;
      }
      visited.add(file);
      // Example: for root/pkg/a.go the walk visits pkg and then root, which matches moduleRoot.
      // The result is 3, and both directories are cached as 3.
      if (file.equals(moduleRoot)) {
        result = SAME_MODULE_WEIGHT;
        break;
      }
      if (file.equals(sdkSrcDir)) {
        result = SDK_WEIGHT;
        break;
      }
      VirtualFile f = file;
      if (ContainerUtil.find(depRoots, it -> f.equals(it)) != null) {
        result = DIRECT_DEPENDENCY_WEIGHT;
        break;
      }
      // A vendor directory ends the walk with the default weight, so root/vendor/x/a.go scores 0
      // even though it lies under the module root. A dependency root named vendor would still have
      // matched above first.
      if (file.isDirectory() && file.getName().equals("vendor")) {
        break;
      }

      file = file.getParent();
    }
    // The final result is stored for every visited directory, including 0 when the walk stopped at
    // vendor or ran past the top of the tree.
    for (VirtualFile f : visited) {
      weightCache.put(f, result);
    }

    return result;
  }
}
