/*
 * Builds and recognises Go test run configurations for testify suites, starting from the PSI
 * element under the caret. A context resolves either to a suite type or to a Test method whose
 * receiver is a suite. The suite's run pattern is made from the package test functions that
 * reference it, gathered by getSuiteTypeUsages and cached in each file's user data by
 * package-qualified suite name and modification stamp. The method pattern goes into the extra
 * params behind a registry-defined flag, and isConfigurationFromContext recomputes the same info
 * to match an existing configuration.
 */
package com.selradex.execution.testing.frameworks.testify;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationProducerBase;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestifySupport {
  /**
   * Per-file user-data cache: package-qualified suite name mapped to the file's modification stamp
   * and the names of test functions in that file that reference the suite.
   */
  private static final Key<Map<String, Pair<Long, Set<String>>>> GO_TESTIFY_SUITE_USAGES_KEY = Key.create("GO_TESTIFY_SUITE_USAGES");
  @NonNls public static final String TESTIFY_SUITE_PACKAGE = "github.com/stretchr/testify/suite";

  /**
   * Element the configuration is derived from; every instance method resolves its suite or test
   * method from it.
   */
  @NotNull private final PsiElement myContext;

  public GoTestifySupport(@NotNull PsiElement context) {
    myContext = context;
  }

  /**
   * Leaves the configuration untouched and returns false when the context is neither a suite type
   * nor a Test method of a suite.
   */
  public boolean setupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration) {
    PsiFile file = myContext.getContainingFile();
    GoTestifyRunConfigInfo configInfo = getRunConfigInfoFromContext();

    if (configInfo != null) {
      setupConfiguration(configuration, file, configInfo.myUiName, configInfo.myMethodPattern, configInfo.myRunPattern);
      return true;
    }
    return false;
  }

  /**
   * Run patterns must be equal, but the method pattern only has to occur as a substring of the
   * params; an empty method pattern (a suite with no Test methods) therefore always matches.
   */
  public boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration) {
    GoTestifyRunConfigInfo configInfo = getRunConfigInfoFromContext();
    return configInfo != null &&
           configuration.getPattern().equals(configInfo.myRunPattern) &&
           configuration.getParams().contains(configInfo.myMethodPattern);
  }

  @Contract("null -> false")
  public static boolean isTestifySuite(@Nullable GoSpecType specType) {
    // A null spec gives a null type, which isSuiteType rejects as a non-struct, so the null ->
    // false contract holds.
    GoType contextlessUnderlyingType = specType != null ? specType.getContextlessUnderlyingType() : null;
    return isSuiteType(contextlessUnderlyingType, new HashSet<>(), GoVendoringUtil.isVendoringEnabled(specType));
  }

  @Nullable
  public static String findTestifyPattern(@NotNull String parametersString) {
    ParametersList list = new ParametersList();
    list.addParametersString(parametersString);
    List<String> parameters = list.getList();
    // The flag and its value must be separate tokens: with flag F, "-v -F ^TestA$" yields
    // "^TestA$", while "-F=x" or a trailing "-F" yields null.
    int flagIdx = parameters.indexOf("-" + testifyMatchMethodFlag());
    return flagIdx >= 0 && parameters.size() > flagIdx + 1 ? parameters.get(flagIdx + 1) : null;
  }

  @Nullable
  private GoTypeSpec findTypeSpecInContext() {
    // Non-strict, so the context may itself be the spec; a grouped declaration with several specs
    // is ambiguous and yields null.
    PsiElement element = PsiTreeUtil.getNonStrictParentOfType(myContext, GoTypeSpec.class, GoTypeDeclaration.class);
    if (element instanceof GoTypeSpec) {
      return (GoTypeSpec)element;
    }
    else if (element instanceof GoTypeDeclaration) {
      List<GoTypeSpec> specs = ((GoTypeDeclaration)element).getTypeSpecList();
      if (specs.size() == 1) {
        return specs.get(0);
      }
    }
    return null;
  }

  @NotNull
  public static String testifyMatchMethodFlag() {
    return Registry.get("go.testify.method.match.flag").asString();
  }

  private static void setupConfiguration(@NotNull GoTestRunConfiguration configuration,
                                         @NotNull PsiFile contextFile,
                                         @Nullable String targetName,
                                         @NotNull String methodPattern,
                                         @NotNull String runPattern) {
    // The generated name is set first and then replaced by setName below, once the target is
    // known.
    configuration.setGeneratedName();
    configuration.setPattern(runPattern);
    // Appended after a space so existing params are kept; an empty pattern adds no flag at all.
    if (!methodPattern.isEmpty()) {
      configuration.setParams(configuration.getParams() + " " + createTestifyMethodParameter(methodPattern));
    }

    // A file with no import path falls back to a FILE-kind configuration on its own path.
    String importPath = contextFile instanceof GoFile ? ((GoFile)contextFile).getImportPath(false) : null;
    String targetUiName = StringUtil.notNullize(targetName, GoBundle.message("go.test.testify.unknown.target.name"));
    if (StringUtil.isNotEmpty(importPath)) {
      configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
      configuration.setPackage(importPath);
      configuration.setName(GoBundle.message("go.test.testify.run.configuration.name", targetUiName, importPath));
    }
    else {
      String filePath = contextFile.getVirtualFile().getPath();
      configuration.setKind(GoBuildingRunConfiguration.Kind.FILE);
      configuration.setFilePaths(Collections.singletonList(filePath));
      configuration.setName(GoBundle.message("go.test.testify.run.configuration.name", targetUiName, filePath));
    }
  }

  @NotNull
  private static String createMethodsPattern(@NotNull GoTypeSpec typeSpec) {
    // Joins the suite's TEST-classified method names, regex-escaped, in getMethods order: methods
    // TestA, Helper and TestB give "TestA|TestB".
    return StreamEx.of(typeSpec.getMethods())
      .map(NavigationItem::getName)
      .filter(name -> GoTestFunctionType.fromName(name) == GoTestFunctionType.TEST)
      .map(StringUtil::escapeToRegexp)
      .joining("|");
  }

  @NotNull
  private static String createTestifyMethodParameter(@NotNull String pattern) {
    // Gives "-F ^pattern$" as one value token after the flag, the form findTestifyPattern reads
    // back.
    return "-" + testifyMatchMethodFlag() + " ^" + pattern + "$";
  }

  private static boolean isSuiteType(@Nullable GoType type, @NotNull Set<GoType> visitedTypes, boolean vendoringEnabled) {
    // A failing add means the type was already visited, which stops cycles of embedded types;
    // non-struct types end the search.
    if (!(type instanceof GoStructType) || !visitedTypes.add(type)) return false;

    for (GoNamedElement field : ((GoStructType)type).getFieldDefinitions()) {
      if (field instanceof GoAnonymousFieldDefinition) {
        GoTypeReferenceExpression expression = ((GoAnonymousFieldDefinition)field).getTypeReferenceExpression();
        GoTypeSpec spec = ObjectUtils.tryCast(expression != null ? expression.resolve() : null, GoTypeSpec.class);
        if (spec == null) continue;
        // testify's Suite is matched by name and import path, computed with the caller's vendoring
        // setting so a vendored copy reports the same path.
        if ("Suite".equals(spec.getName())
            && TESTIFY_SUITE_PACKAGE.equals(spec.getContainingFile().getImportPath(vendoringEnabled))) {
          return true;
        }
        // The embedded type is resolved relative to the reference expression and searched
        // recursively, so a struct that embeds a struct embedding suite.Suite also counts.
        GoType suiteType = spec.getSpecType().getUnderlyingType(expression);
        if (isSuiteType(suiteType, visitedTypes, vendoringEnabled)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  private GoTestifyRunConfigInfo getRunConfigInfoFromContext() {
    GoTypeSpec typeSpec = findTypeSpecInContext();
    GoSpecType specType = typeSpec != null ? typeSpec.getSpecType() : null;
    // Caret on a suite type: run every package test function using the suite, limited to all of
    // its Test methods.
    if (isTestifySuite(specType)) {
      String suiteRunPattern = getSuiteRunPattern(typeSpec);
      // No test function in the package references the suite, so there is nothing to run.
      if (suiteRunPattern == null) return null;
      return new GoTestifyRunConfigInfo(typeSpec.getName(), suiteRunPattern, createMethodsPattern(typeSpec));
    }

    // Caret inside a Test method: the run pattern selects the suite's entry functions and then the
    // method (or a subtest found inside it) below them.
    GoFunctionOrMethodDeclaration method = GoTestFinder.findTestFunctionInContext(myContext);
    String methodName = method != null ? method.getName() : null;
    GoTypeSpec suiteTypeSpec = getTestifySuiteTypeSpec(ObjectUtils.tryCast(method, GoMethodDeclaration.class));
    if (methodName != null && suiteTypeSpec != null) {
      String suiteRunPattern = getSuiteRunPattern(suiteTypeSpec);
      if (suiteRunPattern == null) {
        return null;
      }
      // Example: suite run pattern "^\QTestFoo\E$" and method TestBar give "^\QTestFoo\E$/"
      // followed by the pattern built for TestBar.
      String subTestName = GoTestRunConfigurationProducerBase.findSubTestInContext(myContext, method);
      String testMethodName = subTestName != null ? subTestName : methodName;
      String runPattern = suiteRunPattern + "/" + GoTestRunConfigurationProducerBase.createPatternFromFullTestName(testMethodName);
      return new GoTestifyRunConfigInfo(methodName, runPattern, StringUtil.escapeToRegexp(methodName));
    }
    return null;
  }

  @Nullable
  @Contract("null->null")
  public static GoTypeSpec getTestifySuiteTypeSpec(@Nullable GoMethodDeclaration method) {
    if (method == null) {
      return null;
    }
    // Only methods whose names classify as TEST can be run through a suite.
    if (GoTestFunctionType.fromName(method.getName()) != GoTestFunctionType.TEST) {
      return null;
    }

    boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(method);
    // Unwrapping the pointer lets methods with value or pointer receivers both resolve to the
    // suite struct.
    GoType receiverType = GoPsiImplUtil.unwrapPointerIfNeeded(method.getReceiverType());
    if (receiverType != null && isSuiteType(receiverType.getContextlessUnderlyingType(), new HashSet<>(), vendoringEnabled)) {
      return ObjectUtils.tryCast(receiverType.resolve(method), GoTypeSpec.class);
    }
    else {
      return null;
    }
  }

  @Nullable
  private static String getSuiteRunPattern(@Nullable GoTypeSpec suiteType) {
    // Copied and sorted so the pattern does not depend on HashSet order;
    // isConfigurationFromContext compares patterns with equals. Example: {TestB, TestA} gives
    // "^\QTestA\E|\QTestB\E$".
    List<String> testMethodNames = new ArrayList<>(getTestFunctionNamesForSuite(suiteType));
    if (testMethodNames.isEmpty()) {
      return null;
    }
    Collections.sort(testMethodNames);
    List<String> quotedNames = ContainerUtil.map(testMethodNames, name -> Pattern.quote(name));
    return "^" + StringUtil.join(quotedNames, "|") + "$";
  }

  public static boolean isUsesTestifySuite(@NotNull GoFunctionDeclaration function, @NotNull GoTypeSpec suiteType) {
    // Only the function's own file is examined, through the cached usage set.
    GoFile file = ((GoNamedElement)function).getContainingFile();
    String suiteTypeFullName = getTestifySuiteFullName(suiteType);
    if (suiteTypeFullName == null) return false;
    Set<String> usages = getSuiteTypeUsages(file, suiteTypeFullName, suiteType);
    return usages.contains(function.getName());
  }

  @NotNull
  private static Set<String> getTestFunctionNamesForSuite(@Nullable GoTypeSpec suiteType) {
    GoPackage pkg = suiteType != null ? GoPackage.of(suiteType.getContainingFile()) : null;
    if (pkg == null) return Collections.emptySet();
    String suiteTypeFullName = getTestifySuiteFullName(suiteType);
    if (suiteTypeFullName == null) return Collections.emptySet();

    Set<String> result = new HashSet<>();
    // Every test file in the package contributes; the callback always returns true, so no file is
    // skipped.
    pkg.processFiles(file -> {
      if (GoTestFinder.isTestFile(file)) {
        result.addAll(getSuiteTypeUsages((GoFile)file, suiteTypeFullName, suiteType));
      }
      return true;
    });
    return result;
  }

  public static boolean isRunnableTestifyMethod(@Nullable GoMethodDeclaration method) {
    // Cached on the method and dropped on any PSI modification in the project.
    return method != null && CachedValuesManager.getCachedValue(method, () -> {
      boolean result = hasTestFunctionUsages(getTestifySuiteTypeSpec(method));
      return CachedValueProvider.Result.create(result, method, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  public static boolean hasTestFunctionUsages(@Nullable GoTypeSpec suiteType) {
    if (suiteType == null) return false;
    // Cached per suite spec so that repeated checks from many methods scan the package only once
    // until the next PSI change.
    return CachedValuesManager.getCachedValue(suiteType, () -> {
      boolean result = hasTestFunctionUsagesInner(suiteType);
      return CachedValueProvider.Result.create(result, suiteType, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  private static boolean hasTestFunctionUsagesInner(@NotNull GoTypeSpec suiteType) {
    GoFile suiteFile = suiteType.getContainingFile();
    GoPackage pkg = GoPackage.of(suiteFile);
    if (pkg == null) return false;
    String suiteTypeFullName = getTestifySuiteFullName(suiteType);
    if (suiteTypeFullName == null) return false;

    // The suite's own file is checked first, without a test-file test, before the other files in
    // the package.
    if (!getSuiteTypeUsages(suiteFile, suiteTypeFullName, suiteType).isEmpty()) return true;

    // A one-element array lets the callback record the hit; returning false stops the walk at the
    // first test file with a usage.
    boolean[] result = {false};
    pkg.processFiles(file -> {
      if (file == suiteFile) return true;
      if (GoTestFinder.isTestFile(file) && !getSuiteTypeUsages((GoFile)file, suiteTypeFullName, suiteType).isEmpty()) {
        result[0] = true;
        return false;
      }
      return true;
    });

    return result[0];
  }

  // Test function names referencing the suite, cached per file and recomputed when the file's modification stamp changes
  @NotNull
  private static Set<String> getSuiteTypeUsages(@NotNull GoFile file,
                                                @NotNull String suiteTypeFullName,
                                                @NotNull GoTypeSpec suiteType) {
    long modStamp = file.getModificationStamp();
    // putUserDataIfAbsent returns the map already attached if there is one; a ConcurrentHashMap
    // lets concurrent get and put calls share it.
    Map<String, Pair<Long, Set<String>>> usages = file.putUserDataIfAbsent(GO_TESTIFY_SUITE_USAGES_KEY, new ConcurrentHashMap<>());
    Pair<Long, Set<String>> suiteUsages = usages.get(suiteTypeFullName);
    // Recomputed when missing or when the stamp differs. The key is only package name plus type
    // name, so two suites with the same pair in one file share an entry.
    if (suiteUsages == null || suiteUsages.first != modStamp) {
      Set<String> testFuncNames = new HashSet<>();
      for (GoFunctionDeclaration func : file.getFunctions()) {
        String funcName = func != null ? func.getName() : null;
        if (GoTestFunctionType.fromName(funcName) == GoTestFunctionType.TEST) {
          LocalSearchScope funcScope = new LocalSearchScope(func);
          // A non-null first hit means the function body holds at least one reference to the suite
          // type.
          if (GoReferencesSearch.search(suiteType, funcScope).findFirst() != null) {
            testFuncNames.add(funcName);
          }
        }
      }
      suiteUsages = Pair.create(modStamp, testFuncNames);
      usages.put(suiteTypeFullName, suiteUsages);
    }
    return suiteUsages.second;
  }

  /**
   * Uses the package name, not the import path; null when either part is missing, and callers then
   * report no usages.
   */
  private static String getTestifySuiteFullName(@NotNull GoTypeSpec suiteType) {
    String suiteTypePackageName = suiteType.getContainingFile().getPackageName();
    String suiteTypeName = suiteType.getName();
    return (suiteTypePackageName != null && suiteTypeName != null) ? suiteTypePackageName + "." + suiteTypeName : null;
  }

  /**
   * Holds what a configuration is built from: display name, the value for the -run pattern, and
   * the pattern passed behind the testify method flag.
   */
  private static class GoTestifyRunConfigInfo {
    private final String myUiName;
    private final String myRunPattern;
    private final String myMethodPattern;

    private GoTestifyRunConfigInfo(@Nullable String uiName, @NotNull String runPattern, @NotNull String methodPattern) {
      myUiName = uiName;
      myRunPattern = runPattern;
      myMethodPattern = methodPattern;
    }
  }
}
