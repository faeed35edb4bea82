// Stand-in for the host: the name of a stub index.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class StubIndexKey<K, Psi extends PsiElement> {
  private static final ConcurrentMap<String, StubIndexKey<?, ?>> ourKeys = new ConcurrentHashMap<>();

  private final String myName;

  private StubIndexKey(@NotNull String name) {
    myName = name;
  }

  /** The same name always gives the same key. */
  @SuppressWarnings("unchecked")
  @NotNull
  public static <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(@NonNls @NotNull String name) {
    return (StubIndexKey<K, Psi>)ourKeys.computeIfAbsent(name, StubIndexKey::new);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
