/*
 * Defines the gocheck framework as a singleton. A test file qualifies when it imports one of three
 * known gocheck import paths, and getCheckQualifier gives the name the file uses for that package.
 * isAvailableOnFunction then accepts Test methods whose single parameter is a pointer to C written
 * with that qualifier. A non-empty pattern becomes -check.f, and an empty one adds no flags.
 */
package com.selradex.execution.testing.frameworks.gocheck;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFramework;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoSignature;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * gocheck (gopkg.in/check.v1): Test methods of suites that take a *check.C, chosen with -check.f.
 */
public final class GocheckFramework extends GoTestFramework {
  public static final GocheckFramework INSTANCE = new GocheckFramework();
  public static final String NAME = "gocheck";
  @NonNls private static final Set<String> IMPORT_PATHS = Set.of("gopkg.in/check.v1", "launchpad.net/gocheck", "github.com/go-check/check");

  private GocheckFramework() {
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public boolean isAvailableOnFile(@Nullable PsiFile file) {
    return getCheckQualifier(file) != null;
  }

  @Override
  public boolean isAvailableOnFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    // Gocheck tests are methods, and their names must classify as TEST: "TestX" is accepted but
    // "Testx" is not.
    if (!(function instanceof GoMethodDeclaration) || GoTestFunctionType.fromName(function.getName()) != GoTestFunctionType.TEST) {
      return false;
    }
    String qualifier = getCheckQualifier(function.getContainingFile());
    GoSignature signature = function.getSignature();
    if (qualifier == null || signature == null) return false;
    List<GoParameterDeclaration> parameters = signature.getParameters().getParameterDeclarationList();
    // There must be exactly one parameter declaration, and it must have a type.
    if (parameters.size() != 1 || parameters.get(0).getType() == null) return false;
    // Example: qualifier "check" expects "*check.C" and a dot import expects "*C"; whitespace is
    // removed from the written type, so "* check.C" also matches.
    String expected = "*" + (qualifier.isEmpty() ? "" : qualifier + ".") + "C";
    return expected.equals(parameters.get(0).getType().getText().replaceAll("\\s+", ""));
  }

  @NotNull
  @Override
  public List<String> getPatternParameters(@NotNull String pattern) {
    return pattern.isEmpty() ? List.of() : List.of("-check.f", pattern);
  }

  /** How a test file refers to the gocheck package: its alias, its name, "" for a dot import; null without it. */
  @Nullable
  private static String getCheckQualifier(@Nullable PsiFile file) {
    if (!GoTestFinder.isTestFile(file)) return null;
    for (GoImportSpec spec : ((GoFile)file).getImports()) {
      String path = spec.getPath();
      // Blank imports are skipped, because they give the file no name through which it can refer
      // to C.
      if (path == null || !IMPORT_PATHS.contains(path) || spec.isForSideEffects()) continue;
      if (spec.isDot()) return "";
      String alias = spec.getAlias();
      if (alias != null) return alias;
      // Only the first matching import counts; without an alias its package name is "gocheck" for
      // the launchpad path and "check" for the other two.
      return path.equals("launchpad.net/gocheck") ? "gocheck" : "check";
    }
    return null;
  }
}
