/*
 * Looks up method declarations by the receiver key that the method declaration stub type writes:
 * the package name and the receiver's base type name joined by a dot, or the bare type name when
 * the package name is empty. find gathers every match into a list by running process with a
 * collecting processor. process applies the optional id filter before the caller's processor sees
 * an element.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodDeclaration;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.indexing.IdFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Methods by the package name and the receiver's base type name, e.g. "http.Client"; the key is the bare type name when the file has no package name.
 */
public final class GoMethodIndex {
  public static final StubIndexKey<String, GoMethodDeclaration> KEY = StubIndexKey.createIndexKey("go.method");

  private GoMethodIndex() {
  }

  @NotNull
  public static Collection<GoMethodDeclaration> find(@NotNull String key,
                                      @NotNull Project project,
                                      @Nullable GlobalSearchScope scope,
                                      @Nullable IdFilter filter) {
    List<GoMethodDeclaration> result = new ArrayList<>();
    // Always returns true, so the scan never stops early and the list holds every match in scope;
    // no match gives an empty list.
    process(key, project, scope, filter, e -> {
      result.add(e);
      return true;
    });
    return result;
  }

  public static boolean process(@NotNull String key,
                                @NotNull Project project,
                                @Nullable GlobalSearchScope scope,
                                @Nullable IdFilter filter,
                                @NotNull Processor<? super GoMethodDeclaration> processor) {
    // An element the filter rejects is answered with true, so the scan goes on; only accepted
    // elements reach the caller's processor, whose false ends the scan.
    return StubIndex.getInstance().processElements(KEY, key, project, scope, GoMethodDeclaration.class,
                                                   e -> !GoIdFilter.accepts(filter, e) || processor.process(e));
  }
}
