/*
 * Pairs a Go type spec with a set of selected signature owners. Instances come only from the two
 * static factories: one wraps a single optional method, and the other takes a ready set.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

@VisibleForTesting
public final class TypeSpecWithSelectedMethods {
  @VisibleForTesting
  public final GoTypeSpec myTypeSpec;
  /**
   * The constructor stores the caller's set reference without copying it, so later changes to that
   * set show up here.
   */
  final Set<? extends GoNamedSignatureOwner> mySelectedMethods;

  private TypeSpecWithSelectedMethods(@NotNull GoTypeSpec spec, @NotNull Set<? extends GoNamedSignatureOwner> methods) {
    myTypeSpec = spec;
    mySelectedMethods = methods;
  }

  /**
   * A null method gives an empty selection rather than a set holding null.
   */
  static TypeSpecWithSelectedMethods of(@NotNull GoTypeSpec spec, @Nullable GoNamedSignatureOwner method) {
    return new TypeSpecWithSelectedMethods(spec, ContainerUtil.createMaybeSingletonSet(method));
  }

  static TypeSpecWithSelectedMethods of(@NotNull GoTypeSpec spec, @NotNull Set<? extends GoNamedSignatureOwner> methods) {
    return new TypeSpecWithSelectedMethods(spec, methods);
  }
}
