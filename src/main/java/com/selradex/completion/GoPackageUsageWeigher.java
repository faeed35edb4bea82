/*
 * Ranks completion items by how often their package is imported within the current module, using
 * the import count as the weight so that higher counts win. Per-import-path counts and the search
 * scope are both cached in the completion location's user data. As a result, the scope is built at
 * most once per location, and each import path is looked up in the index at most once. When
 * completing outside a test file, test sources are removed from the scope.
 */
package com.selradex.completion;

import com.selradex.GoLanguage;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.index.GoImportIndex;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Increase lookup element weight basing on how often its containing package is imported.
 */
public class GoPackageUsageWeigher extends CompletionWeigher {
  /**
   * Counts keyed by import path, kept on the CompletionLocation so that many items from the same
   * package share one index query.
   */
  private static final Key<Map<String, Integer>> IMPORT_PATH_USAGE_COUNT = Key.create("go.package.usage.weigher.import.path.usage.count");
  /**
   * Wrapped in a Ref so that a null scope (no module found) is cached too, since a bare null could
   * not be told apart from not yet computed.
   */
  private static final Key<Ref<GlobalSearchScope>> IMPORT_PATH_USAGE_SCOPE = Key.create("go.package.usage.weigher.import.path.usage.scope");

  @Nullable
  @Override
  public Comparable<?> weigh(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    PsiElement position = location.getCompletionParameters().getPosition();
    // Only Go completion positions are weighed; any other language gets null, meaning no weight.
    if (position.getLanguage() != GoLanguage.INSTANCE) return null;
    String importPath = GoPackageProximityWeigher.getImportPath(element.getPsiElement());
    if (StringUtil.isEmpty(importPath)) return null;
    Map<String, Integer> usages = location.getUserData(IMPORT_PATH_USAGE_COUNT);
    if (usages == null) {
      location.putUserData(IMPORT_PATH_USAGE_COUNT, usages = new HashMap<>());
    }
    Integer usageCount = usages.get(importPath);
    // A zero count gives null, meaning no weight rather than a weight of 0, and a cached zero
    // takes the same path as a fresh one.
    if (usageCount != null) return usageCount == 0 ? null : usageCount;

    usages.put(importPath, usageCount = getUsageCount(location, importPath));
    return usageCount == 0 ? null : usageCount;
  }

  private static int getUsageCount(@NotNull CompletionLocation location, String importPath) {
    GlobalSearchScope scope = getSearchScope(location);
    return scope != null ? GoImportIndex.getImportPathUsageCount(scope, importPath) : 0;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  private static GlobalSearchScope getSearchScope(@NotNull CompletionLocation location) {
    Ref<GlobalSearchScope> scopeRef = location.getUserData(IMPORT_PATH_USAGE_SCOPE);
    // Once the first call has stored a Ref, its scope is returned as is, even when it is null.
    if (scopeRef != null) return scopeRef.get();

    PsiElement position = location.getCompletionParameters().getOriginalPosition();
    Module module = position != null ? GoUtil.module(position.getOriginalElement()) : null;
    GlobalSearchScope scope = module != null ? module.getModuleContentScope() : null;
    // In a non-test file the module scope is narrowed with ExceptTestsScope so imports made by
    // tests do not count; in a test file the full module content scope is kept.
    if (scope != null && !GoTestFinder.isTestFile(position.getContainingFile())) {
      scope = scope.intersectWith(new GoUtil.ExceptTestsScope(scope));
    }
    location.putUserData(IMPORT_PATH_USAGE_SCOPE, Ref.create(scope));
    return scope;
  }
}
