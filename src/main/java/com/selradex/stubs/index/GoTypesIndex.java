/*
 * Looks up type specs by name through the stub index. find collects every match into a list via
 * process. process wraps the caller's processor so that elements the optional id filter rejects
 * are skipped without stopping the scan.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoTypeSpec;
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
 * Type specs by name.
 */
public final class GoTypesIndex {
  public static final StubIndexKey<String, GoTypeSpec> KEY = StubIndexKey.createIndexKey("go.type.name");

  private GoTypesIndex() {
  }

  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull String key,
                                      @NotNull Project project,
                                      @Nullable GlobalSearchScope scope,
                                      @Nullable IdFilter filter) {
    List<GoTypeSpec> result = new ArrayList<>();
    // The collector always returns true, so no match is cut off; an empty list means no type spec
    // had the key in scope.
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
                                @NotNull Processor<? super GoTypeSpec> processor) {
    // The result is false only when the caller's processor returned false for an accepted element.
    return StubIndex.getInstance().processElements(KEY, key, project, scope, GoTypeSpec.class,
                                                   e -> !GoIdFilter.accepts(filter, e) || processor.process(e));
  }
}
