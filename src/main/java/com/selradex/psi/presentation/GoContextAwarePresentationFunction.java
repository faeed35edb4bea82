/*
 * Renders PSI elements as Go source text for names and types as seen from one file, and falls back
 * to interface{} where a type cannot be named there. For an exported type from another package in
 * scope, getQualifierToUse picks a package qualifier. It tries, in order, the qualifier of an
 * existing import, one already chosen by this instance, the alias most of the project uses, the
 * package name, and finally a suggested name. New choices are recorded in myPathsToImport, so
 * later calls reuse them and callers can read the imports to add through getPathsToImport.
 */
package com.selradex.psi.presentation;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.index.GoImportIndex;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReferenceBase;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoContextAwarePresentationFunction implements GoPsiPresentationFunction {
  /**
   * Maps an import path to the import that rendered text relies on but the file lacks. Only
   * getQualifierToUse writes to it.
   */
  private final @NotNull Map<String, GoImport> myPathsToImport;
  private final @NotNull GoFile myFile;
  private final boolean myVendoringEnabled;
  private final @Nullable Module myModule;
  private final @NotNull MultiMap<String, GoImportSpec> myImportMap;
  private final @NotNull Map<String, GoImportSpec> myImportPackagesMap;

  public GoContextAwarePresentationFunction(@NotNull GoFile file) {
    myPathsToImport = new HashMap<>();
    // Accessibility and existing imports are judged against the substitution-context file when
    // there is one. myImportMap, however, is still read from the file passed in.
    myFile = contextOrSelf(file);
    myImportPackagesMap = myFile.getImportedPackagesMap();
    myModule = GoUtil.module(file);
    myVendoringEnabled = GoVendoringUtil.isVendoringEnabled(myModule);
    myImportMap = file.getImportMap();
  }

  @NotNull
  public Map<String, GoImport> getPathsToImport() {
    return myPathsToImport;
  }

  @Override
  public String fun(PsiElement e) {
    if (e instanceof GoSpecType) {
      // A spec that is missing or has no name renders as interface{}, and a builtin type renders
      // as its bare name.
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe((GoType)e);
      String name = spec != null ? spec.getName() : null;
      if (name == null) {
        return "interface{}";
      }
      else if (GoPsiImplUtil.builtin(spec)) {
        return name;
      }
      GoFile typeFile = ObjectUtils.tryCast(spec.getContainingFile().getOriginalFile(), GoFile.class);
      if (typeFile == null) return "interface{}";

      // A directly accessible type gets its bare name, and an unexported type from elsewhere
      // cannot be named, so it becomes interface{}. An exported type is qualified only when its
      // file lies in the module's GOPATH resolve scope, and with no module or no virtual file the
      // result is interface{}.
      if (GoUtil.isDirectlyAccessible(typeFile, myFile)) {
        return name;
      }
      else if (!spec.isPublic()) {
        return "interface{}";
      }
      else {
        VirtualFile declarationFile = typeFile.getVirtualFile();
        boolean isAllowed = declarationFile != null && myModule != null &&
                            GoUtil.goPathResolveScope(myModule, myFile).contains(declarationFile);
        return !isAllowed
               ? "interface{}"
               : GoPsiImplUtil.getFqn(getQualifierToUse(typeFile), name);
      }
    }
    else if (e instanceof GoType) {
      // Types that are not spec types render as interface{} rather than their own text.
      return "interface{}";
    }
    else if (e instanceof GoNamedElement) {
      return ((GoNamedElement)e).getName();
    }
    // A null element yields an empty string.
    return e != null ? e.getText() : "";
  }

  @Nullable
  private String getQualifierToUse(@NotNull GoFile typeFile) {
    // Without an import path there is no qualifier, so null is returned.
    String importPath = typeFile.getImportPath(myVendoringEnabled);
    if (importPath == null) return null;

    GoImportSpec importSpec = myImportPackagesMap.get(importPath);
    String packageName = typeFile.getPackageName();
    // For an existing import, dot and aliased imports use the first qualifier computed for this
    // file, falling back to the package name. Plain imports use the package name.
    if (importSpec != null) {
      if (importSpec.isDot() || importSpec.getAlias() != null) {
        return ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(importSpec), packageName);
      }
      else {
        return packageName;
      }
    }

    // Reusing the qualifier chosen earlier for this path keeps repeated types in one rendering
    // consistent.
    GoImport addedImport = myPathsToImport.get(importPath);
    if (addedImport != null) {
      return ObjectUtils.chooseNotNull(addedImport.getAlias(), packageName);
    }

    String alias = getPreferredAlias(importPath);
    // The popular alias, and then the package name, is taken only when no import in the file is
    // already keyed by that name, so the new import cannot clash with it.
    if (alias != null && !myImportMap.containsKey(alias)) {
      myPathsToImport.put(importPath, new GoImport(importPath, alias));
      return alias;
    }
    if (packageName != null && !myImportMap.containsKey(packageName)) {
      // A null alias records a plain, unaliased import.
      myPathsToImport.put(importPath, new GoImport(importPath, null));
      return packageName;
    }

    // As a last resort, a temporary import spec is built and the first suggested name is taken.
    // When there is no suggestion, null is returned and nothing is recorded.
    GoImportSpec newSpec = GoElementFactory.createImportSpec(typeFile, importPath, packageName);
    String result = ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(newSpec, myFile));
    if (result != null) {
      myPathsToImport.put(importPath, new GoImport(importPath, result));
    }
    return result;
  }

  @NotNull
  private static GoFile contextOrSelf(@NotNull GoFile file) {
    PsiElement context = GoReferenceBase.getSubstitutionContext(file);
    GoFile contextFile = context != null ? ObjectUtils.tryCast(context.getContainingFile(), GoFile.class) : null;
    return (GoFile)CompletionUtil.getOriginalOrSelf(ObjectUtils.chooseNotNull(contextFile, file));
  }

  @Nullable
  private String getPreferredAlias(@NotNull String importPath) {
    // The scope is the union of every Go module's scope without libraries. It becomes the empty
    // scope when the project has no Go modules.
    GlobalSearchScope projectNoLibs = GoSdkUtil.getGoModules(myFile.getProject()).stream()
      .map(module -> GoUtil.moduleScopeWithoutLibraries(myFile.getProject(), module))
      .reduce(GlobalSearchScope::uniteWith)
      .orElse(GlobalSearchScope.EMPTY_SCOPE);

    IntRef totalUsageCount = new IntRef();
    Map<String, Integer> aliasUsageCount = new HashMap<>();
    // counts alias usages in the project's modules, libraries excluded
    GoImportIndex.processAliasesByImportPath(projectNoLibs, importPath, (file, alias) -> {
      totalUsageCount.inc();
      aliasUsageCount.merge(alias, 1, (i1, i2) -> i1 + i2);
      return true;
    });

    // An alias must be used by strictly more than half of the imports of this path. For example,
    // aliases a×3 and b×1 give a total of 4 and a at 75%, so a is returned. With a×2 and b×2 each
    // has 50% and the result is null. With no imports the map is empty, so no division runs and
    // the result is null.
    int total = totalUsageCount.get();
    String mostPopularAlias = null;
    double mostPopularUsagePercents = 0.0;
    for (Map.Entry<String, Integer> entry : aliasUsageCount.entrySet()) {
      double usage = entry.getValue() * 100.0 / total;
      if (usage > mostPopularUsagePercents) {
        mostPopularAlias = entry.getKey();
        mostPopularUsagePercents = usage;
      }
    }

    return mostPopularUsagePercents > 50 ? mostPopularAlias : null;
  }
}
