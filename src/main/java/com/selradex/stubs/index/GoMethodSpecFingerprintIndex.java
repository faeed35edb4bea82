/*
 * Looks up interface method specs by the key name, slash, parameter count, which the method spec
 * stub type writes only for named specs, not for embedded interfaces. Lookups pass the exact key
 * and a processor over the given scope.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodSpec;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface methods by fingerprint, the name and the number of parameters, e.g. "Read/1".
 */
public final class GoMethodSpecFingerprintIndex {
  public static final StubIndexKey<String, GoMethodSpec> KEY = StubIndexKey.createIndexKey("go.method.spec.fingerprint");

  private GoMethodSpecFingerprintIndex() {
  }

  public static boolean process(@NotNull String key,
                                @NotNull Project project,
                                @Nullable GlobalSearchScope scope,
                                @NotNull Processor<? super GoMethodSpec> processor) {
    // Returns false when the processor stopped the scan.
    return StubIndex.getInstance().processElements(KEY, key, project, scope, GoMethodSpec.class, processor);
  }
}
