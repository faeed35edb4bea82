/*
 * Reports Go names whose underscores split them into at least two non-empty parts, except test,
 * benchmark and example functions in test files. The visitor checks each named element and chooses
 * a message and a replacement name by kind. Import specs get their parts lowercased and joined.
 * Every other element gets camel case that keeps the case of the original first character. One
 * problem is registered on the identifier, with an interactive rename fix and a fix that renames
 * straight to the computed name.
 */
package com.selradex.inspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoRenameQuickFix;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class GoSnakeCaseUsageInspection extends GoInspectionBase {
  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitNamedElement(@NotNull GoNamedElement o) {
        super.visitNamedElement(o);
        final PsiElement identifier = o.getNameIdentifier();
        String name = o.getName();
        // Elements with no identifier or name, or for which isBlank is true, are never reported.
        if (identifier == null || name == null || o.isBlank()) return;
        // Underscore and at least two parts separated by underscores required.
        // Doesn't report for test functions, benchmarks or examples.
        if (StringUtil.containsChar(name, '_') &&
            getSnakeParts(name).count() > 1 &&
            !(isTestOrBenchmarkOrExample(o))) {
          GoInspectionMessage message;
          String fixName;

          // Import specs should eliminate usage of snake case.
          if (o instanceof GoImportSpec) {
            message = message("go.inspection.problem.eliminate.snake.case");
            // Example: an import alias "my_pkg" splits into "my" and "pkg" and becomes "mypkg".
            fixName = joinSnakeParts(name);
          }
          else {
            message = message("go.inspection.problem.use.camelcase.instead.of.snake.case");
            // Example: "my_var" becomes "myVar" and "My_var" becomes "MyVar".
            fixName = convertToCamelCase(name);
          }

          holder.registerProblem(identifier,
                                 message,
                                 ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                 new GoRenameQuickFix(o),
                                 new RenameElementFix(o, fixName));
        }
      }
    };
  }

  /**
   * Only a function or method declaration in a test file that the test finder sees as a test,
   * example or benchmark returns true; every other named element returns false.
   */
  private static boolean isTestOrBenchmarkOrExample(@NotNull GoNamedElement o) {
    return o instanceof GoFunctionOrMethodDeclaration && GoTestFinder.isTestFile(o.getContainingFile()) &&
           (GoTestFinder.isTestOrExampleFunction((GoFunctionOrMethodDeclaration)o) ||
            GoTestFinder.isBenchmarkFunction((GoFunctionOrMethodDeclaration)o));
  }

  @NotNull
  private static String joinSnakeParts(@NotNull String name) {
    // Empty parts are dropped by the split, so "a__b" also yields "ab".
    return getSnakeParts(name).map(namePart -> namePart.toLowerCase(Locale.ROOT)).collect(Collectors.joining());
  }

  @NotNull
  private static String convertToCamelCase(@NotNull String name) {
    String camelCaseName = getSnakeParts(name)
      .map(namePart -> StringUtil.capitalize(namePart.toLowerCase(Locale.ROOT)))
      .collect(Collectors.joining());
    // Capitalizing every part always gives an uppercase start, so the first letter is lowered
    // again unless the original name began uppercase; "_foo_bar" starts with '_' and becomes
    // "fooBar".
    return Character.isUpperCase(name.charAt(0)) ? camelCaseName : decapitalize(camelCaseName);
  }

  @NotNull
  private static Stream<String> getSnakeParts(@NotNull String name) {
    // Both flags drop the separators and any empty parts, so "__x" yields only "x"; a name like
    // that counts as one part and is not reported.
    return StringUtil.split(name, "_", true, true).stream();
  }

  @NotNull
  private static String decapitalize(@NotNull String s) {
    // The input must be non-empty; the only caller passes a camel-case name built from at least
    // two non-empty parts.
    char[] c = s.toCharArray();
    c[0] = Character.toLowerCase(c[0]);
    return new String(c);
  }
}
