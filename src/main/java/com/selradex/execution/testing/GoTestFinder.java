package com.selradex.execution.testing;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells test files and test functions apart the way go test does: a test file is a .go file whose
 * name ends in "_test.go", a test function is a top-level function or method whose name has one of
 * the prefixes of {@link GoTestFunctionType}.
 */
public final class GoTestFinder {
  @NonNls public static final String TEST_FILE_SUFFIX = "_test.go";
  @NonNls private static final String TEST_PACKAGE_SUFFIX = "_test";

  private GoTestFinder() {
  }

  public static boolean isTestFileName(@Nullable String fileName) {
    return fileName != null && fileName.endsWith(TEST_FILE_SUFFIX);
  }

  @Contract("null -> false")
  public static boolean isTestFile(@Nullable PsiFile file) {
    return file instanceof GoFile && isTestFileName(file.getName());
  }

  @Contract("null -> false")
  public static boolean isTestFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && isTestFileName(file.getName());
  }

  /**
   * Whether the file is a test file of an external test package ("package foo_test").
   */
  @Contract("null -> false")
  public static boolean isTestFileWithTestPackage(@Nullable PsiFile file) {
    if (!isTestFile(file)) return false;
    String packageName = ((GoFile)file).getPackageName();
    return packageName != null && packageName.endsWith(TEST_PACKAGE_SUFFIX);
  }

  public static boolean isTestFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    return function != null && GoTestFunctionType.fromName(function.getName()) == GoTestFunctionType.TEST;
  }

  public static boolean isBenchmarkFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    return function != null && GoTestFunctionType.fromName(function.getName()) == GoTestFunctionType.BENCHMARK;
  }

  public static boolean isExampleFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    return function != null && GoTestFunctionType.fromName(function.getName()) == GoTestFunctionType.EXAMPLE;
  }

  public static boolean isTestOrExampleFunction(@Nullable GoFunctionOrMethodDeclaration function) {
    return isTestFunction(function) || isExampleFunction(function);
  }

  /**
   * The test, benchmark, example or fuzz function of a test file that holds the context element,
   * or null when the context is outside such a function. TestMain is not a test to run.
   */
  @Nullable
  public static GoFunctionOrMethodDeclaration findTestFunctionInContext(@Nullable PsiElement context) {
    if (context == null || !isTestFile(context.getContainingFile())) return null;
    GoFunctionOrMethodDeclaration function = PsiTreeUtil.getNonStrictParentOfType(context, GoFunctionOrMethodDeclaration.class);
    if (function == null) return null;
    GoTestFunctionType type = GoTestFunctionType.fromName(function.getName());
    return type != null && type != GoTestFunctionType.TEST_MAIN && StringUtil.isNotEmpty(function.getName()) ? function : null;
  }
}
