/*
 * Value describing a function by import path and name, with equality and hashing over both fields.
 * It can be parsed from "path.Name" text or derived from a function declaration, and descriptors
 * from either source compare equal when path and name match.
 */
package com.selradex.inspections.core;

import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.impl.imports.GoImportPathUtil;
import com.selradex.util.GoUtil;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionDescriptor implements GoCallableDescriptor {
  @NotNull private final String myImportPath;
  @NotNull private final String myName;

  public GoFunctionDescriptor(@NotNull String importPath, @NotNull String name) {
    myImportPath = importPath;
    myName = name;
  }

  @Override
  public @NotNull String getImportPath() {
    return myImportPath;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check keeps a function descriptor from ever equaling an instance of another
    // class, even one holding the same path and name.
    if (o == null || getClass() != o.getClass()) return false;

    GoFunctionDescriptor that = (GoFunctionDescriptor)o;

    return myImportPath.equals(that.myImportPath) && myName.equals(that.myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myImportPath, myName);
  }

  @NotNull
  public static GoFunctionDescriptor of(@NotNull String descriptorText) {
    // Splitting at the last dot lets the path contain dots, so "gopkg.in/yaml.v2.Marshal" gives
    // path "gopkg.in/yaml.v2" and name "Marshal".
    int lastDot = descriptorText.lastIndexOf(".");
    // Rejects text with no dot, a leading dot or a trailing dot, such as "fmt." which would leave
    // an empty name.
    if (lastDot == -1 || lastDot == 0 || lastDot == descriptorText.length() - 1) {
      throw new IllegalArgumentException("Wrong function name: " + descriptorText);
    }
    return new GoFunctionDescriptor(descriptorText.substring(0, lastDot), descriptorText.substring(lastDot + 1));
  }

  @Nullable
  public static GoFunctionDescriptor of(@NotNull GoFunctionDeclaration declaration,
                                        @NotNull PsiElement context,
                                        boolean ignoreVersion) {
    String functionName = declaration.getName();
    // Returns null for an unnamed declaration or one with no import path.
    if (functionName == null) return null;
    String importPath = GoUtil.getImportPath(declaration, context);
    if (importPath == null) return null;
    // With ignoreVersion the path goes through removeVersion, so descriptors can match however the
    // package version appears in the path.
    importPath = ignoreVersion ? GoImportPathUtil.removeVersion(importPath) : importPath;
    return new GoFunctionDescriptor(importPath, functionName);
  }
}
