/*
 * Reports exported top-level names in non-test Go files that begin with their own package name,
 * such as HttpServer in package http. The visitor reaches types, variables and constants through
 * visitTopLevelDeclaration and reaches functions through visitFunctionDeclaration. Both paths
 * first filter the package name with acceptPackageName and then pass each named element to
 * checkElement. checkElement registers the problem on the identifier and offers two fixes:
 * renaming to the name without the prefix, or a plain rename.
 */
package com.selradex.inspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.quickfix.GoRenameToQuickFix;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoNameStartsWithPackageNameInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitTopLevelDeclaration(@NotNull GoTopLevelDeclaration o) {
        super.visitTopLevelDeclaration(o);
        PsiElement parent = o.getParent();
        // Only declarations sitting directly in a file are inspected, and test files are skipped.
        if (parent instanceof GoFile && !GoTestFinder.isTestFile((GoFile)parent)) {
          String packageName = ((GoFile)parent).getPackageName();
          if (!acceptPackageName(packageName)) return;
          if (o instanceof GoTypeDeclaration) {
            for (GoTypeSpec typeSpec : ((GoTypeDeclaration)o).getTypeSpecList()) {
              checkElement(packageName, typeSpec);
            }
          }
          if (o instanceof GoVarOrConstDeclaration) {
            // The spec and definition lists are walked as plain Objects, so instanceof filters
            // keep only var or const specs and named definitions.
            for (Object spec : ((GoVarOrConstDeclaration)o).getSpecList()) {
              if (!(spec instanceof GoVarOrConstSpec)) continue;
              for (Object definition : ((GoVarOrConstSpec)spec).getDefinitionList()) {
                if (!(definition instanceof GoNamedElement)) continue;
                checkElement(packageName, (GoNamedElement)definition);
              }
            }
          }
        }
      }

      @Override
      public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
        super.visitFunctionDeclaration(o);
        GoFile psiFile = o.getContainingFile();
        // Functions take their file from getContainingFile rather than from the parent, and test
        // files are skipped the same way.
        if (GoTestFinder.isTestFile(psiFile)) {
          return;
        }
        String packageName = psiFile.getPackageName();
        if (acceptPackageName(packageName)) {
          checkElement(packageName, o);
        }
      }

      // Only public, non-blank names that have both a name and an identifier are checked, because
      // the problem is anchored on the identifier.
      private void checkElement(@NotNull String packageName, @NotNull GoNamedElement o) {
        if (o.isPublic() && !o.isBlank()) {
          String name = o.getName();
          PsiElement identifier = o.getIdentifier();
          if (name != null && identifier != null) {
            // A name exactly as long as the package name, such as Http in package http, is
            // skipped, since stripping the prefix would leave an empty name.
            if (name.length() == packageName.length()) {
              return;
            }
            if (GoUtil.checkPrefix(name, packageName, true)) {
              // If checkPrefix accepts HttpServer for package http, the case-insensitive common
              // prefix length is 4, so the suggested new name is Server.
              int prefixLength = StringUtil.commonPrefixLength(name, packageName, true);
              assert prefixLength > 0;
              String nameWithoutPrefix = name.substring(prefixLength);

              // The first fix renames directly to the stripped name, and the second fix lets the
              // user choose another name.
              holder.registerProblem(identifier,
                                     message("go.inspection.problem.name.starts.with.package.name"),
                                     ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                     new GoRenameToQuickFix(o, nameWithoutPrefix),
                                     new GoRenameQuickFix(o));
            }
          }
        }
      }

      // Null names, the main package and one-letter package names are never inspected.
      private boolean acceptPackageName(String packageName) {
        return packageName != null && !"main".equals(packageName) && packageName.length() > 1;
      }
    };
  }
}
