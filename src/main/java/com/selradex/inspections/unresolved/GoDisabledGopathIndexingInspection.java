/*
 * Reports import specs whose package sits only under a GOPATH root outside the project's content
 * and libraries, while whole-GOPATH indexing is off. The quick fix turns that project setting on.
 * Once it is on, the early check in the visitor skips every import, so the warning goes away.
 */
package com.selradex.inspections.unresolved;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.tools.GoExternalToolIntegratorGroup;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoDisabledGopathIndexingInspection extends GoInspectionBase {
  @SuppressWarnings("DialogTitleCapitalization")
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder,
                                     @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitImportSpec(@NotNull GoImportSpec spec) {
        // C imports are skipped, and so is any spec whose text is shorter than two characters.
        if (spec.isCImport() || spec.getTextLength() < 2) return;
        Project project = spec.getProject();
        if (GoProjectLibrariesService.getInstance(project).isIndexEntireGopath()) return;
        // If any tool group named "go.dependency.management" has an enabled integration, nothing
        // is reported.
        if (ContainerUtil.find(GoExternalToolIntegratorGroup.getGroups(project),
                               group -> "go.dependency.management".equals(group.getName()) && group.isAnyIntegrationEnabled()) != null) {
          return;
        }
        Collection<GoPackage> resolvedPackages = spec.resolve(ResolveState.initial());
        // If the import resolves to no package, there is nothing to report.
        if (resolvedPackages.isEmpty()) return;
        Collection<VirtualFile> goPathRoots = GoSdkUtil.getGoPathRoots(project, GoUtil.module(spec));
        if (goPathRoots.isEmpty()) return;

        boolean indexingDisabledAndPackageIsInModuleWithGopathRoot = false;
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
        for (GoPackage pkg : resolvedPackages) {
          for (VirtualFile dir : pkg.getDirectories()) {
            // A single directory that is in project content or a library, in any resolved package,
            // ends the visit with no report, even if other directories lie under GOPATH.
            if (fileIndex.isInContent(dir) || fileIndex.isInLibrary(dir)) return;
            for (VirtualFile goPathRoot : goPathRoots) {
              // The flag builds up with |=, so one directory under any root sets it. The
              // non-strict ancestor check means a directory equal to a root also counts.
              indexingDisabledAndPackageIsInModuleWithGopathRoot |= VfsUtilCore.isAncestor(goPathRoot, dir, false);
            }
          }
        }
        if (indexingDisabledAndPackageIsInModuleWithGopathRoot) {
          GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.inspection.unresolved.disabled.gopath.indexing.message");
          holder.registerProblem(spec, message, GoEnableGopathIndexingQuickFix.INSTANCE);
        }
      }
    };
  }

  /**
   * A stateless singleton. Its fix only sets the project-wide flag and does not touch the import
   * itself.
   */
  private static final class GoEnableGopathIndexingQuickFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new GoEnableGopathIndexingQuickFix();

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.enable.gopath.indexing.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(true);
    }
  }
}
