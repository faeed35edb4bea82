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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Go to" over the Go declarations that the given name indexes hold. A key qualified by its package ({@code io.Reader})
 * is offered under its own name ({@code Reader}) as well, as the user types it.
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
      if (!StubIndex.getInstance().processAllKeys(key, project, name -> {
        int dot = name.lastIndexOf('.');
        return processor.process(name) && (dot < 0 || processor.process(name.substring(dot + 1)));
      })) return;
    }
  }

  @Override
  public void processElementsWithName(@NotNull String name,
                                      @NotNull Processor<? super NavigationItem> processor,
                                      @NotNull FindSymbolParameters parameters) {
    GlobalSearchScope scope = parameters.getSearchScope();
    Project project = scope.getProject();
    if (project == null) return;
    boolean isKey = false;
    for (StubIndexKey<String, ? extends T> key : myIndexKeys) {
      // Every element under the key is a T; the key only says it is some subtype of it.
      @SuppressWarnings("unchecked") StubIndexKey<String, T> typedKey = (StubIndexKey<String, T>)key;
      isKey |= !StubIndex.getInstance().processElements(typedKey, name, project, null, myClazz, e -> false);
      if (!StubIndex.getInstance().processElements(typedKey, name, project, scope, myClazz, processor::process)) return;
    }
    if (isKey || name.indexOf('.') >= 0) return;
    // A name that is no key, without its package: the elements under each key that qualifies it.
    for (StubIndexKey<String, ? extends T> key : myIndexKeys) {
      @SuppressWarnings("unchecked") StubIndexKey<String, T> typedKey = (StubIndexKey<String, T>)key;
      List<String> qualified = new ArrayList<>();
      StubIndex.getInstance().processAllKeys(typedKey, project, k -> {
        if (k.endsWith("." + name)) qualified.add(k);
        return true;
      });
      for (String k : qualified) {
        if (!StubIndex.getInstance().processElements(typedKey, k, project, scope, myClazz, processor::process)) return;
      }
    }
  }
}
