/*
 * Reports exported types, functions, methods and top-level variables and constants in non-test
 * files that nothing outside their package refers to. Each visit method applies the same gate of
 * search cost, test-file check and public visibility. It then runs a reference search that stops
 * at the first outside use. Types are also kept when an exported function in a non-test file of
 * the same package takes or returns them, and methods are kept when they have a super method.
 * Findings are highlighted on the identifier and come with two rename fixes, one of them to the
 * decapitalized name.
 */
package com.selradex.inspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.go.GoGotoSuperHandler;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public class GoUnnecessarilyExportedIdentifiersInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitTypeSpec(@NotNull GoTypeSpec o) {
        super.visitTypeSpec(o);
        // The conditions are ordered so the cheap checks run before the reference search and the
        // package-wide signature scan, which && skips once an earlier test fails.
        if (isCheapEnoughToSearch(o) && !GoTestFinder.isTestFile(o.getContainingFile()) && o.isPublic() &&
            !isUsedOutsidePackage(o) && !isPartOfPublicAPI(o)) {
          registerProblem(o);
        }
      }

      @Override
      public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
        super.visitFunctionOrMethodDeclaration(o);
        if (isCheapEnoughToSearch(o) && !GoTestFinder.isTestFile(o.getContainingFile()) && o.isPublic() &&
            // Exclude methods that have a super method.
            !(o instanceof GoMethodDeclaration && GoGotoSuperHandler.GoSuperMarkerProvider.hasSuperMethod(o)) &&
            !isUsedOutsidePackage(o)) {
          registerProblem(o);
        }
      }

      @Override
      public void visitVarOrConstDefinition(@NotNull GoVarOrConstDefinition o) {
        super.visitVarOrConstDefinition(o);
        // Only package-level declarations are checked, so variables and constants declared inside
        // function bodies are never reported.
        if (isCheapEnoughToSearch(o) && !GoTestFinder.isTestFile(o.getContainingFile()) && o.isPublic() 
            && GoPsiUtil.isTopLevelDeclaration(o) 
            && !isUsedOutsidePackage(o)) {
          registerProblem(o);
        }
      }

      private boolean isCheapEnoughToSearch(@NotNull GoNamedElement o) {
        // In batch runs every element is searched; only in editor mode does GoInspectionUtil
        // decide whether the search is affordable, and elements it rejects are not reported.
        return !holder.isOnTheFly() || GoInspectionUtil.isCheapEnoughToSearch(o);
      }

      private boolean isUsedOutsidePackage(@NotNull GoNamedElement o) {
        PsiFile file = o.getContainingFile();
        // forEach returns false as soon as the processor does, at the first reference whose file
        // isDirectlyAccessible rejects for the declaring file. The negation is true for such an
        // outside use, and false when every reference passes or there are none.
        return !GoReferencesSearch.search(o, o.getUseScope()).forEach(reference -> {
          // Lets a long reference search stop when the inspection is cancelled.
          ProgressManager.checkCanceled();
          PsiElement element = reference.getElement();
          return GoUtil.isDirectlyAccessible(file, element.getContainingFile());
        });
      }

      /**
       * Checks whether type is returned by exported function or used as a parameter of exported function 
       */
      private boolean isPartOfPublicAPI(@NotNull GoTypeSpec typeSpec) {
        GoPackage pkg = GoPackage.of(typeSpec.getContainingFile());
        // Without a package the type counts as outside the API, so it can still be reported.
        if (pkg == null) {
          return false;
        }
        // The processor returns false on the first file holding a matching exported function,
        // which stops processFiles and makes it return false; the negation turns that into true.
        return !pkg.processFiles(psiFile -> {
          ProgressManager.checkCanceled();
          // Non-Go files cast to null and are skipped, and test files are not treated as API.
          GoFile file = ObjectUtils.tryCast(psiFile, GoFile.class);
          boolean found = file != null && !GoTestFinder.isTestFile(file) &&
                         ContainerUtil.exists(file.getFunctions(), f -> f.isPublic() && isUsedInSignature(typeSpec, f));
          return !found;
        });
      }
      
      private boolean isUsedInSignature(@NotNull GoTypeSpec typeSpec, @NotNull GoFunctionDeclaration declaration) {
        GoSignature signature = declaration.getSignature();
        // A function without a signature cannot mention the type.
        if (signature == null) return false;
        // A match needs the found spec to be this very type spec; the result type is checked
        // first, then each parameter declaration.
        return GoTypeUtil.findTypeSpec(signature.getResultType(), typeSpec, true) == typeSpec
               || ContainerUtil.exists(signature.getParameters().getParameterDeclarationList(),
                         p -> GoTypeUtil.findTypeSpec(p.getType(), typeSpec, true) == typeSpec);
      }

      private void registerProblem(@NotNull GoNamedElement o) {
        o.getName();
        PsiElement identifier = o.getIdentifier();
        // Without an identifier there is nothing to highlight, so the element is skipped.
        if (identifier == null) return;

        String name = o.getName();
        // An empty name is skipped, which also keeps the decapitalized rename below from getting
        // an empty target.
        if (StringUtil.isEmpty(name)) return;

        String description = UsageViewUtil.getType(o);
        // Both a GoRenameQuickFix and a direct RenameElementFix to the decapitalized name are
        // offered, e.g. "Parser" becomes "parser".
        holder.registerProblem(
          identifier,
          message("go.inspection.problem.unnecessarily.exported.element", description, REF),
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
          new GoRenameQuickFix(o),
          new RenameElementFix(o, StringUtil.decapitalize(o.getName()))
        );
      }
    };
  }
}
