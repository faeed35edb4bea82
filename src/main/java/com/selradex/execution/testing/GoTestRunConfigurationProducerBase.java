/*
 * Builds Go test run configurations from an editor or project-view context, and matches existing
 * ones against a context, for the one framework a subclass passes in. Setup sets the module and
 * framework first, then gives a subclass hook the chance to handle the context. Failing that, it
 * makes a whole-directory target, or a package or directory target from a test file with a pattern
 * for the test or subtest under the caret. isConfigurationFromContext mirrors those rules on
 * target and pattern, so a configuration that setup would build is recognised again. Patterns come
 * from createPatternFromFullTestName, and subtests are found by findSubTestInContext.
 */
package com.selradex.execution.testing;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunConfigurationProducerBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.table.GoTableTestUtil;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoValue;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes Go test configurations from the place the user runs: a directory or package runs all its
 * tests, a test file its package's tests, a test function (or a subtest inside it) just that test.
 */
public abstract class GoTestRunConfigurationProducerBase extends GoRunConfigurationProducerBase<GoTestRunConfiguration> {
  /**
   * Configurations that name any other framework never match this producer.
   */
  @NotNull private final GoTestFramework myFramework;

  protected GoTestRunConfigurationProducerBase(@NotNull GoTestFramework framework) {
    myFramework = framework;
  }

  @NotNull
  public GoTestFramework getFramework() {
    return myFramework;
  }

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    return GoTestRunConfigurationType.getInstance().getFactory();
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement contextElement = getContextElement(context);
    if (contextElement == null) return false;
    // A directory has no containing file, so null is passed to findModule for it.
    PsiFile file = contextElement instanceof PsiDirectory ? null : contextElement.getContainingFile();
    prepareConfigurationFromContext(configuration, findModule(file, context));
    // The framework is set before the hook runs, so a subclass sees it already in place.
    configuration.setTestFramework(myFramework);

    // When the hook returns true, setup ends with the subclass's values and the generic directory
    // and file handling is skipped.
    if (doSetupConfigurationFromContext(configuration, context, contextElement)) {
      return true;
    }

    // A directory runs all its tests: it gets a PACKAGE target when it has an import path, and a
    // DIRECTORY target with its own path otherwise.
    if (contextElement instanceof PsiDirectory directory) {
      String importPath = GoPackageUtil.findFirstImportPath(directory, false);
      configuration.setWorkingDirectory(directory.getVirtualFile().getPath());
      if (StringUtil.isNotEmpty(importPath)) {
        configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
        configuration.setPackage(importPath);
      }
      else {
        configuration.setKind(GoBuildingRunConfiguration.Kind.DIRECTORY);
        configuration.setDirectoryPath(directory.getVirtualFile().getPath());
      }
      // Clears any pattern carried over from the template, so that the whole directory runs.
      configuration.setPattern("");
      configuration.setGeneratedName();
      return true;
    }

    // Refuses non-Go files, files without this framework's tests, and places inside a test that
    // another framework runs, leaving those to other producers.
    if (!(file instanceof GoFile) || !myFramework.isAvailableOnFile(file) || isInTestOfOtherFramework(contextElement)) return false;
    VirtualFile virtualFile = file.getVirtualFile();
    VirtualFile directory = virtualFile != null ? virtualFile.getParent() : null;
    // Without a virtual file and its parent directory there is no working directory to use, so no
    // configuration is made.
    if (directory == null) return false;
    configuration.setWorkingDirectory(directory.getPath());
    String importPath = ((GoFile)file).getImportPath(false);
    if (StringUtil.isNotEmpty(importPath)) {
      configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
      configuration.setPackage(importPath);
    }
    else {
      configuration.setKind(GoBuildingRunConfiguration.Kind.DIRECTORY);
      configuration.setDirectoryPath(directory.getPath());
    }

    // getTestPatternFromContext returns null outside a test of this framework; the pattern is then
    // empty and the whole package or directory runs.
    String pattern = getTestPatternFromContext(context);
    configuration.setPattern(StringUtil.notNullize(pattern));
    if (pattern != null) {
      // The source element is the enclosing test function, even when the pattern names a subtest
      // inside it.
      GoFunctionOrMethodDeclaration function = GoTestFinder.findTestFunctionInContext(contextElement);
      if (function != null) sourceElement.set(function);
    }
    configuration.setGeneratedName();
    return true;
  }

  /** Lets a framework set the configuration up its own way; true when it did. */
  protected boolean doSetupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration,
                                                    @NotNull ConfigurationContext context,
                                                    @NotNull PsiElement contextElement) {
    // Returns false, so the generic setup handles every context unless a subclass overrides this.
    return false;
  }

  /** The pattern that runs the test at the context, null outside a test of this framework. */
  @Nullable
  protected String getTestPatternFromContext(@NotNull ConfigurationContext context) {
    List<String> path = getTestPathFromContext(context);
    // Example: the path ["TestA", "sub"] is joined to "TestA/sub", which gives
    // "^\QTestA\E$/^\Qsub\E$".
    return path == null ? null : createPatternFromFullTestName(StringUtil.join(path, "/"));
  }

  /** The names from the test function down to the subtest at the context ("TestA", "sub"). */
  @Nullable
  protected List<String> getTestPathFromContext(@NotNull ConfigurationContext context) {
    PsiElement contextElement = getContextElement(context);
    GoFunctionOrMethodDeclaration function = GoTestFinder.findTestFunctionInContext(contextElement);
    if (function == null || !myFramework.isAvailableOnFunction(function)) return null;
    // A subtest name already begins with the function's name ("TestA/sub"); splitting on "/" turns
    // it into one entry per level.
    String subTest = findSubTestInContext(contextElement, function);
    String fullName = subTest != null ? subTest : function.getName();
    return fullName == null ? null : StringUtil.split(fullName, "/");
  }

  /**
   * Whether the context is in a test function that this framework does not run (a benchmark for
   * gotest, a test for gobench): that function is left to the producer of its own framework.
   */
  private boolean isInTestOfOtherFramework(@NotNull PsiElement contextElement) {
    GoFunctionOrMethodDeclaration function = GoTestFinder.findTestFunctionInContext(contextElement);
    // Only plain functions count, so a method never puts the context in another framework's test.
    return function instanceof GoFunctionDeclaration && !myFramework.isAvailableOnFunction(function);
  }

  /** Whether the configuration runs a whole package, directory or file set rather than chosen tests. */
  protected boolean isConfigurationWithoutContext(@NotNull GoTestRunConfiguration configuration) {
    // A configuration with an empty pattern runs its whole target, and only such a configuration
    // matches a context outside any test.
    return configuration.getPattern().isEmpty();
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration, @NotNull ConfigurationContext context) {
    PsiElement contextElement = getContextElement(context);
    // The public check is strict, so a configuration from another module never matches.
    return contextElement != null && isConfigurationFromContext(configuration, contextElement, context, true);
  }

  protected boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration,
                                               @NotNull PsiElement contextElement,
                                               @NotNull ConfigurationContext context,
                                               boolean strict) {
    // Frameworks are compared by identity, which works because each one is a single INSTANCE with
    // a private constructor.
    if (configuration.getTestFramework() != myFramework) return false;
    if (strict && !isConfigurationFromTheSameModule(configuration, contextElement)) return false;

    // A directory matches only a whole-target configuration with the same import path (PACKAGE) or
    // the same path (DIRECTORY); a FILE configuration never matches here, and a null import path
    // never equals a package.
    if (contextElement instanceof PsiDirectory directory) {
      String importPath = GoPackageUtil.findFirstImportPath(directory, false);
      return isConfigurationWithoutContext(configuration) &&
             (configuration.getKind() == GoBuildingRunConfiguration.Kind.PACKAGE
              ? configuration.getPackage().equals(importPath)
              : configuration.getKind() == GoBuildingRunConfiguration.Kind.DIRECTORY &&
                configuration.getDirectoryPath().equals(directory.getVirtualFile().getPath()));
    }

    PsiFile file = contextElement.getContainingFile();
    // Uses the same gates as setup, so any context that setup refuses also matches nothing.
    if (!(file instanceof GoFile) || !myFramework.isAvailableOnFile(file) || isInTestOfOtherFramework(contextElement)) return false;
    String importPath = ((GoFile)file).getImportPath(false);
    // A FILE configuration matches when this file is one of its paths, although setup here never
    // produces FILE configurations.
    boolean sameTarget = switch (configuration.getKind()) {
      case PACKAGE -> configuration.getPackage().equals(importPath);
      case DIRECTORY -> file.getVirtualFile() != null && file.getVirtualFile().getParent() != null &&
                        configuration.getDirectoryPath().equals(file.getVirtualFile().getParent().getPath());
      case FILE -> file.getVirtualFile() != null && configuration.getFilePaths().contains(file.getVirtualFile().getPath());
    };
    if (!sameTarget) return false;
    String pattern = getTestPatternFromContext(context);
    // Inside a test the patterns must be equal: a "TestA" configuration does not match a caret
    // inside its subtest "sub", whose pattern has a second level.
    return pattern == null ? isConfigurationWithoutContext(configuration) : pattern.equals(configuration.getPattern());
  }

  /**
   * The -run pattern that selects exactly one test or subtest: every level of the name matched
   * whole and literally, e.g. "TestA/sub case" gives "^\QTestA\E$/^\Qsub case\E$".
   */
  @NotNull
  public static String createPatternFromFullTestName(@NotNull String fullTestName) {
    StringBuilder result = new StringBuilder();
    for (String part : StringUtil.split(fullTestName, "/")) {
      if (result.length() > 0) result.append('/');
      // \Q and \E make regex characters in a name such as "Test(a)" literal, and ^ and $ keep
      // "TestA" from also matching "TestAB"; an empty name gives "".
      result.append("^\\Q").append(part).append("\\E$");
    }
    return result.toString();
  }

  /**
   * The full name ("TestA/sub") of the subtest whose t.Run call or table entry holds the context,
   * innermost first; null outside any.
   */
  @Nullable
  public static String findSubTestInContext(@Nullable PsiElement context, @NotNull GoFunctionOrMethodDeclaration function) {
    // A null context is inside no subtest.
    if (context == null) return null;
    Map<GoCallExpr, String> subTests = GoRunUtil.getSubTests(function);
    // Walks outward from the innermost call that contains the context, stopping at the function's
    // boundary, so the nearest enclosing call listed in getSubTests wins.
    for (GoCallExpr call = PsiTreeUtil.getNonStrictParentOfType(context, GoCallExpr.class);
         call != null && PsiTreeUtil.isAncestor(function, call, true);
         call = PsiTreeUtil.getParentOfType(call, GoCallExpr.class)) {
      String name = subTests.get(call);
      if (name != null) return name;
    }
    // Table entries are tried only when no enclosing call is a subtest, again starting from the
    // innermost value.
    for (GoValue value = PsiTreeUtil.getNonStrictParentOfType(context, GoValue.class);
         value != null && PsiTreeUtil.isAncestor(function, value, true);
         value = PsiTreeUtil.getParentOfType(value, GoValue.class)) {
      String name = GoTableTestUtil.getTableTestInfo(function).getFullTestNameByTestDataElement(value);
      if (name != null) return name;
    }
    return null;
  }
}
