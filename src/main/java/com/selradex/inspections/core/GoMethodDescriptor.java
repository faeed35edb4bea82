/*
 * Value type naming a Go method by import path, receiver type and name, with equals and hashCode
 * over all three fields so instances work as hash keys. Instances come from the constructor, from
 * descriptor text split by GoMethodDescriptors.asParts, or from a method declaration or interface
 * method spec resolved through GoUnhandledErrorResultInspection.getMethodFqnParts. The PSI-based
 * factories can drop the version from the import path before building the descriptor.
 */
package com.selradex.inspections.core;

import com.selradex.inspections.GoMethodDescriptors;
import com.selradex.inspections.GoUnhandledErrorResultInspection;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.impl.imports.GoImportPathUtil;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a method by its import path, receiver type and name.
 */
public class GoMethodDescriptor implements GoCallableDescriptor {

  private final String myImportPath;
  private final String myReceiver;
  private final String myName;

  public GoMethodDescriptor(@NotNull String importPath, @NotNull String receiver, @NotNull String name) {
    myImportPath = importPath;
    myReceiver = receiver;
    myName = name;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getImportPath() {
    return myImportPath;
  }

  public @NotNull String getReceiver() {
    return myReceiver;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain GoMethodDescriptor, even when all three fields match.
    if (o == null || getClass() != o.getClass()) return false;

    GoMethodDescriptor that = (GoMethodDescriptor)o;
    return Objects.equals(myImportPath, that.myImportPath)
           && Objects.equals(myReceiver, that.myReceiver)
           && Objects.equals(myName, that.myName);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, so equal descriptors always share a hash code.
    return Objects.hash(myImportPath, myReceiver, myName);
  }

  public static @NotNull GoMethodDescriptor of(@NotNull String descriptorText) {
    // The parts come back in import path, receiver, name order, which is the order the constructor
    // takes them.
    Trinity<String, String, String> parts = GoMethodDescriptors.asParts(descriptorText);
    // Unlike the PSI-based overloads, malformed text throws instead of returning null.
    if (parts == null) {
      throw new IllegalArgumentException("Invalid method descriptor format");
    }
    return new GoMethodDescriptor(parts.first, parts.second, parts.third);
  }

  public static @Nullable GoMethodDescriptor of(@NotNull GoMethodDeclaration declaration,
                                                @NotNull PsiElement context,
                                                boolean ignoreVersion) {
    Trinity<String, String, String> parts = GoUnhandledErrorResultInspection.getMethodFqnParts(declaration, context, null);
    // A null result from the resolver is passed on to the caller as null rather than raised as an
    // error.
    if (parts == null) {
      return null;
    }
    // With ignoreVersion set, the import path goes through removeVersion, so descriptors built
    // from versioned and unversioned paths can compare equal.
    String importPath = ignoreVersion ? GoImportPathUtil.removeVersion(parts.first) : parts.first;
    return new GoMethodDescriptor(importPath, parts.second, parts.third);
  }

  public static @Nullable GoMethodDescriptor of(@NotNull GoMethodSpec methodSpec,
                                                @NotNull PsiElement context,
                                                boolean ignoreVersion) {
    // Same steps as the declaration overload, applied to a method spec.
    Trinity<String, String, String> parts = GoUnhandledErrorResultInspection.getMethodFqnParts(methodSpec, context, null);
    if (parts == null) {
      return null;
    }
    String importPath = ignoreVersion ? GoImportPathUtil.removeVersion(parts.first) : parts.first;
    return new GoMethodDescriptor(importPath, parts.second, parts.third);
  }
}
