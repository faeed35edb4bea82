package com.selradex.codeInsight.imports;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An import as a value: the import path and the alias it is imported under (null for none).
 */
public final class GoImport {
  @NotNull private final String myImportPath;
  @Nullable private final String myAlias;

  public GoImport(@NotNull String importPath) {
    this(importPath, null);
  }

  public GoImport(@NotNull String importPath, @Nullable String alias) {
    myImportPath = importPath;
    myAlias = alias;
  }

  @NotNull
  public String getImportPath() {
    return myImportPath;
  }

  @Nullable
  public String getAlias() {
    return myAlias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoImport)) return false;
    GoImport other = (GoImport)o;
    return myImportPath.equals(other.myImportPath) && Objects.equals(myAlias, other.myAlias);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myImportPath, myAlias);
  }

  /**
   * The import as written in Go source, e.g. {@code f "fmt"}.
   */
  @Override
  public String toString() {
    return (myAlias != null ? myAlias + " " : "") + "\"" + myImportPath + "\"";
  }
}
