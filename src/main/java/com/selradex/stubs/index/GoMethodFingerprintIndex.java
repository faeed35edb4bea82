/*
 * Looks up method declarations by a fingerprint key, the name, a slash and the parameter count, as
 * the method declaration stub type writes it. Callers pass the exact key and a processor, and the
 * stub index is scanned over the given scope.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodDeclaration;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Methods by fingerprint, the name and the number of parameters, e.g. "Read/1".
 */
public final class GoMethodFingerprintIndex {
  public static final StubIndexKey<String, GoMethodDeclaration> KEY = StubIndexKey.createIndexKey("go.method.fingerprint");

  private GoMethodFingerprintIndex() {
  }

  public static boolean process(@NotNull String key,
                                @NotNull Project project,
                                @Nullable GlobalSearchScope scope,
                                @NotNull Processor<? super GoMethodDeclaration> processor) {
    // The result is false when the processor stopped the scan by returning false.
    return StubIndex.getInstance().processElements(KEY, key, project, scope, GoMethodDeclaration.class, processor);
  }
}
