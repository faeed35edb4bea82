package com.selradex.go;

import com.selradex.psi.GoNamedElement;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Go to" over the Go declarations that the given name indexes hold.
 */
public class GoGotoContributorBase<T extends GoNamedElement> implements ChooseByNameContributorEx {
  private final Class<T> myClazz;
  private final List<StubIndexKey<String, ? extends T>> myIndexKeys;

  @SafeVarargs
  public GoGotoContributorBase(@NotNull Class<T> clazz, @NotNull StubIndexKey<String, ? extends T>... indexKeys) {
    myClazz = clazz;
    myIndexKeys = Arrays.asList(indexKeys);
  }

  @Override
  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    Project project = scope.getProject();
    if (project == null) return;
    for (StubIndexKey<String, ? extends T> key : myIndexKeys) {
      if (!StubIndex.getInstance().processAllKeys(key, project, processor)) return;
    }
  }

  @Override
  public void processElementsWithName(@NotNull String name,
                                      @NotNull Processor<? super NavigationItem> processor,
                                      @NotNull FindSymbolParameters parameters) {
    GlobalSearchScope scope = parameters.getSearchScope();
    Project project = scope.getProject();
    if (project == null) return;
    for (StubIndexKey<String, ? extends T> key : myIndexKeys) {
      // Every element under the key is a T; the key only says it is some subtype of it.
      @SuppressWarnings("unchecked") StubIndexKey<String, T> typedKey = (StubIndexKey<String, T>)key;
      if (!StubIndex.getInstance().processElements(typedKey, name, project, scope, myClazz, processor::process)) return;
    }
  }
}
