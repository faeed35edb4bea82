/*
 * Checks functions in Go test files whose names start with the test, benchmark or example prefix,
 * and reports malformed names with rename fixes. The visitor dispatches each function by prefix.
 * Test and benchmark names are checked only when their signature is valid, and the text after the
 * prefix must not start with a lowercase letter. Example names are split on underscores into
 * identifier, field-or-method and suffix parts, which are looked up through stub name indexes
 * across the file's package and the packages its buildable files import. That package map is built
 * lazily per visited file and shared by all example checks in it.
 */
package com.selradex.inspections.vet;

import com.selradex.comments.GoCommentReferenceResolver;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.highlighting.legacyErrorInspections.GoTestSignaturesInspection;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.stubs.index.GoAllPrivateNamesIndex;
import com.selradex.stubs.index.GoAllPublicNamesIndex;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestNameInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitGoFile(@NotNull GoFile file) {
        super.visitGoFile(file);
        // Non-test files are skipped before any package map is prepared.
        if (!GoTestFinder.isTestFile(file)) {
          return;
        }
        // Wrapped in Lazy so that imports are resolved only if some example name actually needs a
        // symbol lookup.
        Lazy<Map<GoPackage, GlobalSearchScope>> packagesForSymbolLookup = getPackagesForSymbolLookup(file);
        String testingPackageQualifier = GoTestSignaturesInspection.getTestingPackageQualifier(file);
        for (GoFunctionDeclaration function : file.getFunctions()) {
          String name = function.getName();
          if (StringUtil.isEmpty(name)) {
            continue;
          }

          // The first matching prefix wins in this order; functions matching none are not
          // inspected.
          if (name.startsWith(GoTestFunctionType.TEST.getPrefix())) {
            checkTest(holder, function, GoTestFunctionType.TEST, testingPackageQualifier);
          } else if (name.startsWith(GoTestFunctionType.BENCHMARK.getPrefix())) {
            checkTest(holder, function, GoTestFunctionType.BENCHMARK, testingPackageQualifier);
          } else if (name.startsWith(GoTestFunctionType.EXAMPLE.getPrefix())) {
            checkExample(packagesForSymbolLookup, holder, function);
          }
        }
      }
    };
  }

  private static void checkTest(@NotNull GoProblemsHolder problemsHolder,
                                @NotNull GoFunctionDeclaration function,
                                @NotNull GoTestFunctionType testFunctionType,
                                @Nullable String testingPackageQualifier) {
    // A function whose signature fails this check gets no name report from this inspection.
    if (!GoTestSignaturesInspection.isValidTestOrBenchmarkSignature(function, testFunctionType, testingPackageQualifier)) {
      return;
    }
    String name = Objects.requireNonNull(function.getName());

    // Holds because the caller only routes names that start with this prefix.
    assert name.length() >= testFunctionType.getPrefix().length();
    String suffix = name.substring(testFunctionType.getPrefix().length());
    // For a name made of the prefix plus "foo", the suffix "foo" starts lowercase, so the
    // suggestion is the prefix plus "Foo"; an empty suffix is accepted.
    if (!isTestSuffix(suffix)) {
      String suggestedName = testFunctionType.getPrefix() + StringUtil.capitalize(suffix);
      String key = (testFunctionType == GoTestFunctionType.BENCHMARK)
          ? "go.inspection.problem.malformed.benchmark.name"
          : "go.inspection.problem.malformed.test.name";
      problemsHolder.registerProblem(function.getIdentifier(), message(key), getRenameFixes(function, suggestedName));
    }
  }

  private static void checkExample(@NotNull Lazy<Map<GoPackage, GlobalSearchScope>> packagesForSymbolLookup,
                                   @NotNull GoProblemsHolder problemsHolder,
                                   @NotNull GoFunctionDeclaration function) {
    GoSignature signature = function.getSignature();
    if (signature == null || !GoTestSignaturesInspection.isValidExampleSignature(signature)) {
      return;
    }

    String name = Objects.requireNonNull(function.getName());

    assert name.length() >= GoTestFunctionType.EXAMPLE.getPrefix().length();
    String exampleName = name.substring(GoTestFunctionType.EXAMPLE.getPrefix().length());
    // A function named exactly the example prefix is not checked further.
    if (StringUtil.isEmpty(exampleName)) {
      return;
    }

    List<String> parts = splitExampleName(exampleName);

    // Holds because exampleName is non-empty and the split keeps empty parts, so at least one
    // element comes back.
    assert parts.size() > 0;
    String part0 = parts.get(0);

    // Example_suffix: a package-level example with only a suffix
    if (part0.isEmpty()) {
      // Removes every leading underscore, so a double-underscore name yields the same residual as
      // a single one; a residual of "Suffix" leads to the suggestion prefix plus "_suffix".
      String residual = StringUtil.trimStart(exampleName, "_");
      if (!isExampleSuffix(residual)) {
        String suggestedName = GoTestFunctionType.EXAMPLE.getPrefix() + "_" + StringUtil.decapitalize(residual);
        problemsHolder.registerProblem(function.getIdentifier(),
                                       message("go.inspection.problem.malformed.example.suffix", residual),
                                       getRenameFixes(function, suggestedName));
      }
      return;
    }

    // No name can be suggested for an unknown identifier, so only the interactive rename is
    // offered.
    if (!findTopLevelDeclaration(packagesForSymbolLookup, part0)) {
      problemsHolder.registerProblem(function.getIdentifier(),
                                     message("go.inspection.problem.example.for.unknown.identifier", part0),
                                     new GoRenameQuickFix(function));
      return;
    }

    // A single part such as "Foo" is a complete example for a known identifier.
    if (parts.size() < 2) {
      return;
    }

    String part1 = parts.get(1);

    // A lowercase second part counts as a suffix, as in Foo_bar; otherwise, as in Foo_Bar, Bar
    // must be a field or method whose type text equals Foo.
    if (!isExampleSuffix(part1) && !findFieldOrMethod(packagesForSymbolLookup, part0, part1)) {
      problemsHolder.registerProblem(function.getIdentifier(),
                                     message("go.inspection.problem.example.for.unknown.field.or.method", part0, part1),
                                     new GoRenameQuickFix(function));
      return;
    }

    // The third part may itself contain underscores, because the splitter joins the remainder into
    // it.
    if (parts.size() == 3 && !isExampleSuffix(parts.get(2))) {
      String part2 = parts.get(2);
      String suggestedName = GoTestFunctionType.EXAMPLE.getPrefix() + part0 + "_" + part1 + "_" + StringUtil.decapitalize(part2);
      problemsHolder.registerProblem(function.getIdentifier(),
                                     message("go.inspection.problem.malformed.example.suffix", part2),
                                     getRenameFixes(function, suggestedName));
    }
  }

  // Splits by "_" into at most maxCount parts; the last part keeps the rest of the name
  @NotNull
  private static List<String> splitExampleName(@NotNull String s) {
    String separator = "_";
    int maxCount = 3;
    // Empty strings are kept, so "_suffix" splits into "" and "suffix", which checkExample reads
    // as a package-level example.
    List<String> parts = StringUtil.split(s, separator, true, false);

    if (parts.size() <= maxCount) {
      return parts;
    }

    // For "A_B_c_d" the four pieces become "A", "B" and "c_d".
    List<String> result = parts.subList(0, maxCount - 1);
    result.add(StringUtil.join(parts.subList(maxCount - 1, parts.size()), separator));

    return result;
  }

  private static boolean findTopLevelDeclaration(@NotNull Lazy<Map<GoPackage, GlobalSearchScope>> lazyPackageScopes, @NotNull String name) {
    // The first call here forces the lazy package map to be built.
    Map<GoPackage, GlobalSearchScope> packageScopes = lazyPackageScopes.getValue();
    return packageScopes.keySet().stream()
      .anyMatch(pkg -> findSymbol(pkg, packageScopes, name, it -> !isMethodOrField(it)));
  }

  private static boolean findFieldOrMethod(@NotNull Lazy<Map<GoPackage, GlobalSearchScope>> lazyPackageScopes, 
                                           @NotNull String type, 
                                           @NotNull String fieldOrMethod) {
    Map<GoPackage, GlobalSearchScope> packageScopes = lazyPackageScopes.getValue();
    return packageScopes.keySet().stream()
      .anyMatch(pkg -> findSymbol(pkg, packageScopes, fieldOrMethod, it -> isMethodOrField(it) && type.equals(GoCommentReferenceResolver.getTypeText(it))));
  }

  private static boolean findSymbol(@NotNull GoPackage pkg,
                                    @NotNull Map<GoPackage, GlobalSearchScope> packageScopeCache,
                                    @NotNull String name,
                                    @NotNull Predicate<GoNamedElement> predicate) {
    // The index is chosen from the first letter, and keys take the form package name, dot, symbol
    // name.
    StubIndexKey<String, GoNamedElement> index = StringUtil.isCapitalized(name)
                                                 ? GoAllPublicNamesIndex.ALL_PUBLIC_NAMES
                                                 : GoAllPrivateNamesIndex.ALL_PRIVATE_NAMES;
    // Map entries start with a null scope, which computeIfAbsent treats as absent, so each package
    // scope is computed on its first lookup and cached in the shared map.
    GlobalSearchScope scope = packageScopeCache.computeIfAbsent(pkg, it -> it.getScope());
    Collection<GoNamedElement> elements = StubIndex.getElements(index, pkg.getName() + "." + name, pkg.getProject(), scope, GoNamedElement.class);
    for (GoNamedElement element : elements) {
      if (predicate.test(element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method declarations, interface method specs and struct field definitions are the members
   * excluded from top-level lookups.
   */
  private static boolean isMethodOrField(GoNamedElement element) {
    return element instanceof GoMethodDeclaration || element instanceof GoMethodSpec || GoPsiImplUtil.isFieldDefinition(element);
  }

  // The file's package and all packages imported by its buildable files; scopes are computed on demand
  @NotNull
  private static Lazy<Map<GoPackage, GlobalSearchScope>> getPackagesForSymbolLookup(@NotNull GoFile file) {
    GoPackage pkg = GoPackage.of(file);
    Lazy lazy = LazyKt.lazy(() -> {
      // Without a package the map is empty, so every identifier lookup fails and such examples are
      // reported as unknown.
      if (pkg == null) return Collections.emptyMap();

      Map<GoPackage, GlobalSearchScope> result = new LinkedHashMap<>();
      // The file's own package is inserted first, and LinkedHashMap keeps it first in search
      // order; its scope is filled in later by findSymbol.
      result.put(pkg, null);
      pkg.processBuildableFiles(null, GoUtil.module(file), f -> {
        GoFile goFile = (GoFile) ObjectUtils.tryCast(f, GoFile.class);
        if (goFile != null) {
          for (GoImportSpec importSpec : goFile.getImports()) {
            for (GoPackage importedPackage : importSpec.resolve(ResolveState.initial())) {
              // putIfAbsent keeps a package imported by several files to a single entry.
              result.putIfAbsent(importedPackage, null);
            }
          }
        }
        // Returning true keeps the traversal going over all buildable files.
        return true;
      });

      return result;
    });
    return lazy;
  }

  @NotNull
  private static LocalQuickFix[] getRenameFixes(@NotNull GoFunctionDeclaration function, @NotNull String suggestedName) {
    // When the suggestion equals the current name, only the interactive rename is offered.
    LocalQuickFix[] fixs = suggestedName.equals(function.getName())
                           ? new LocalQuickFix[]{new GoRenameQuickFix(function)}
                           : new LocalQuickFix[]{new GoRenameQuickFix(function), new RenameElementFix(function, suggestedName)};
    return fixs;
  }

  private static boolean isExampleSuffix(@NotNull String s) {
    return !s.isEmpty() && Character.isLowerCase(s.charAt(0));
  }

  private static boolean isTestSuffix(@NotNull String s) {
    // "Foo" and "_foo" both pass because neither starts with a lowercase letter, while "foo"
    // fails.
    return s.isEmpty() || !Character.isLowerCase(s.charAt(0));
  }

}
