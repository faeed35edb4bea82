package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoReferenceBase;
import com.selradex.quickfix.GoDeleteImportQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports imports that the file never refers to, as the Go compiler does ("imported and not
 * used"). Imports for side effects ("_") and the cgo import "C" are always kept.
 */
public class GoUnusedImportInspection extends GoVisitor {
  /**
   * Runs Optimize Imports on the file of the problem.
   */
  public static final LocalQuickFix OPTIMIZE_QUICK_FIX = new LocalQuickFix() {
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.optimize.imports.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      PsiFile file = element != null ? element.getContainingFile() : null;
      if (file instanceof GoFile) new GoImportOptimizer().processFile(file).run();
    }
  };

  @NotNull private final GoProblemsHolder myHolder;

  public GoUnusedImportInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitGoFile(@NotNull GoFile file) {
    super.visitGoFile(file);
    for (GoImportSpec spec : findUnusedImports(file)) {
      myHolder.registerProblem(spec, message("go.inspection.problem.unused.import", code(spec.getPath())), OPTIMIZE_QUICK_FIX,
                               new GoDeleteImportQuickFix());
    }
  }

  /**
   * The imports of the file that no name in it refers to, in the order they are written.
   */
  @NotNull
  public static List<GoImportSpec> findUnusedImports(@NotNull GoFile file) {
    Map<String, List<GoImportSpec>> byName = new HashMap<>();
    List<GoImportSpec> dotImports = new ArrayList<>();
    List<GoImportSpec> candidates = new ArrayList<>();
    for (GoImportSpec spec : file.getImports()) {
      if (spec.isForSideEffects() || spec.isCImport() || spec.getPath().isEmpty()) continue;
      candidates.add(spec);
      if (spec.isDot()) {
        dotImports.add(spec);
        continue;
      }
      String name = spec.getLocalPackageName();
      if (name != null) byName.computeIfAbsent(name, k -> new ArrayList<>()).add(spec);
    }
    if (candidates.isEmpty()) return candidates;

    Set<GoImportSpec> used = new HashSet<>();
    for (GoReferenceExpressionBase ref : PsiTreeUtil.findChildrenOfType(file, GoReferenceExpressionBase.class)) {
      ProgressManager.checkCanceled();
      // A package name appears only unqualified, as the qualifier of a selector.
      if (hasQualifier(ref)) continue;
      List<GoImportSpec> specs = byName.get(ref.getIdentifier().getText());
      if (specs != null && !used.containsAll(specs)) {
        PsiElement target = resolve(ref);
        if (target instanceof GoImportSpec) {
          used.add((GoImportSpec)target);
        }
        else if (target == null || target instanceof PsiDirectory || isPackage(target)) {
          // The name denotes a package (or nothing that shadows it): every import under that name is used.
          used.addAll(specs);
        }
      }
      else if (!dotImports.isEmpty()) {
        // Resolving through dot imports records on each spec the names it served.
        resolve(ref);
      }
    }
    for (GoImportSpec spec : dotImports) {
      Set<PsiElement> users = spec.getUserData(GoReferenceBase.IMPORT_USERS);
      if (users != null && users.stream().anyMatch(u -> u.isValid() && file.equals(u.getContainingFile()))) used.add(spec);
    }

    List<GoImportSpec> result = new ArrayList<>();
    for (GoImportSpec spec : candidates) {
      if (!used.contains(spec)) result.add(spec);
    }
    return result;
  }

  private static boolean hasQualifier(@NotNull GoReferenceExpressionBase ref) {
    return ref.getQualifier() != null;
  }

  private static boolean isPackage(@NotNull PsiElement target) {
    return target instanceof GoPackage;
  }

  @Nullable
  private static PsiElement resolve(@NotNull GoReferenceExpressionBase ref) {
    PsiReference reference = ref.getReference();
    return reference != null ? reference.resolve() : null;
  }
}
