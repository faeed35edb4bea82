/*
 * Reports go.mod errors and attaches an intention for module specs. Each element passed to
 * annotate is dispatched through a fresh visitor, so only the visit method for that element's type
 * runs. The file visit counts module and go-version directives, each module spec may get a silent
 * annotation carrying a 'why' command intention, and retract directives are checked against SDK
 * support and range shape. The static helpers map an element to its module through project
 * settings and VgoUtil, then look up the matching dependency, following the replacement path when
 * the spec is the target of a replace.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.errors.GoSpecCheckerUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.selradex.vgo.mod.psi.VgoRetractDirective;
import com.selradex.vgo.mod.psi.VgoRetractSpec;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVersionRange;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.selradex.vgo.mod.psi.impl.VgoReference;
import com.selradex.vgo.mod.quickfix.VgoRunWhyCommandIntention;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.selradex.vgo.project.VgoModule;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoAnnotator implements Annotator {

  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // Elements invalidated since the pass began are skipped; the plain holder is wrapped so the
    // visitor can use GoAnnotationHolder's builders.
    if (element.isValid()) {
      element.accept(new MyVgoVisitor(new GoAnnotationHolder(holder)));
    }
  }

  private static final class MyVgoVisitor extends VgoVisitor {
    /**
     * Delete fixes are built once and shared by every visitor; the lambda defers the message
     * lookup, and each fix is keyed to the element type it targets.
     */
    private static final GoDeleteQuickFix DELETE_MODULE_DIRECTIVE_FIX
      = new GoDeleteQuickFix(() -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.module.statement")), VgoTypes.MODULE_DIRECTIVE);
    private static final GoDeleteQuickFix DELETE_VERSION_DIRECTIVE_FIX
      = new GoDeleteQuickFix(() -> GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.version.statement")), VgoTypes.GO_VERSION_DIRECTIVE);

    private final GoAnnotationHolder myHolder;

    private MyVgoVisitor(@NotNull GoAnnotationHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitFile(@NotNull PsiFile file) {
      // Runs only when the annotated element is the file itself; the super call keeps the base
      // visitor's handling before the file-wide counts.
      super.visitFile(file);
      checkModuleStatementUniqueness(file);
      checkGoVersionStatementUniqueness(file);
    }

    @Override
    public void visitModuleSpec(@NotNull VgoModuleSpec o) {
      super.visitModuleSpec(o);
      addGoModWhyIntention(o);
    }

    @Override
    public void visitRetractDirective(@NotNull VgoRetractDirective o) {
      super.visitRetractDirective(o);

      Module module = GoUtil.module(o);
      // Retract support depends on the SDK chosen for the element's module; when unsupported, only
      // the keyword is flagged, and the early return keeps range-format errors from piling onto
      // the same directive.
      boolean isSupported = GoSdkService.getInstance(o.getProject()).getSdk(module).supportsRetractDirective();
      if (!isSupported) {
        myHolder.newErrorAnnotation(o.getRetract(), GoInspectionMessageWithI18n.message("go.go.mod.retract.not.supported")).create();
        return;
      }

      for (VgoRetractSpec retractSpec : o.getRetractSpecList()) {
        VgoVersionRange versionRange = retractSpec.getVersionRange();
        // A spec with a single version has no range and is skipped; a range must list exactly two
        // versions, so [v1.0.0, v1.2.0] passes while a range with one or three versions is
        // flagged.
        if (versionRange != null && versionRange.getVersions().size() != 2) {
          myHolder.newErrorAnnotation(versionRange, GoInspectionMessageWithI18n.message("go.go.mod.retract.wrong.range.format")).create();
        }
      }
    }

    private void checkModuleStatementUniqueness(PsiFile file) {
      // Only direct children of the file are counted, and getChildrenOfType yields null rather
      // than an empty array when there are none.
      VgoModuleDirective[] moduleDirectives = PsiTreeUtil.getChildrenOfType(file, VgoModuleDirective.class);

      // Null means no module directive at all; the error uses an empty range because there is no
      // element to point at.
      if (moduleDirectives == null) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.no.module.statement");

        if (GoPsiUtil.isWhiteSpaceOrCommentOrEmpty(file)) {
          // a file without any content gets a file-level annotation
          myHolder.newErrorAnnotation(TextRange.EMPTY_RANGE, message).fileLevel().create();
        }
        else {
          myHolder.newErrorAnnotation(TextRange.EMPTY_RANGE, message).create();
        }
      }
      else if (moduleDirectives.length == 1) {
        // Exactly one module directive is the valid case.
        return;
      }
      else {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.multiple.module.statements");

        // Every duplicate, the first included, gets the error and a delete fix, leaving the user
        // to choose which one to keep.
        for (VgoModuleDirective moduleDirective : moduleDirectives) {
          GoSpecCheckerUtil.withQuickFix(myHolder.newErrorAnnotation(moduleDirective, message), DELETE_MODULE_DIRECTIVE_FIX, moduleDirective, message).create();
        }
      }
    }

    private void checkGoVersionStatementUniqueness(PsiFile file) {
      VgoGoVersionDirective[] goVersionDirectives = PsiTreeUtil.getChildrenOfType(file, VgoGoVersionDirective.class);
      // Zero or one go directive is accepted; unlike the module directive, a missing go directive
      // is not reported.
      if (goVersionDirectives == null || goVersionDirectives.length < 2) return;

      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.go.mod.error.annotator.multiple.version.statements");
      for (VgoGoVersionDirective goVersionDirective : goVersionDirectives) {
        GoSpecCheckerUtil.withQuickFix(myHolder.newErrorAnnotation(goVersionDirective, message), DELETE_VERSION_DIRECTIVE_FIX, goVersionDirective, message).create();
      }
    }

    private void addGoModWhyIntention(@NotNull VgoModuleSpec moduleSpec) {
      VgoModule vgoModule = findVgoModuleFrom(moduleSpec);
      // Null when integration is off or the file maps to no known module, in which case no
      // intention is offered.
      if (vgoModule == null) return;

      String knownReplacedDependencyPath = getKnownDependencyPath(vgoModule, moduleSpec);
      if (knownReplacedDependencyPath != null) {
        // The silent info annotation draws nothing in the editor but carries the intention, which
        // receives the dependency's import path rather than the spec's text, so a replacement
        // target still runs the command on the module it replaces.
        myHolder.newSilentInfoAnnotation(moduleSpec)
          .withFix(new VgoRunWhyCommandIntention(knownReplacedDependencyPath))
          .create();
      }
    }
  }

  @Nullable
  public static VgoModule findVgoModuleFrom(@NotNull PsiElement element) {
    Project project = element.getProject();
    // Each early null return covers a case with no module to look up: integration disabled,
    // element outside any IDE module, or a file with no virtual file.
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;

    Module module = GoUtil.module(element);
    if (module == null) return null;

    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile == null) return null;

    Pair.NonNull<VgoModule, VgoDependency> moduleAndDependencyOfFile = VgoUtil.findModuleAndDependencyOfFile(project, module, virtualFile);
    // Only the module half of the pair is used; null when the file belongs to no known module or
    // dependency.
    return moduleAndDependencyOfFile != null ? moduleAndDependencyOfFile.first : null;
  }

  public static boolean hasResolvableFileReference(@NotNull VgoModuleSpec moduleSpec) {
    // Takes the first VgoReference among the spec's references as a file reference; true only when
    // its whole reference set resolves, so a path to a missing directory yields false.
    FileReference fileRef = (FileReference)ContainerUtil.find(moduleSpec.getReferences(), ref -> ref instanceof VgoReference);
    return fileRef != null && fileRef.getFileReferenceSet().resolve() != null;
  }

  @Nullable
  private static String getKnownDependencyPath(@NotNull VgoModule vgoModule, @NotNull VgoModuleSpec moduleSpec) {
    String modulePath = moduleSpec.getIdentifier().getText();
    VgoReplacement replacement = ObjectUtils.tryCast(moduleSpec.getParent(), VgoReplacement.class);
    // A spec under a replace whose text differs from the replace's source is the replacement
    // target: for replace a.com/x => ../x, the spec ../x takes the first branch and the spec
    // a.com/x the second.
    boolean isReplacementPath = replacement != null && !modulePath.equals(replacement.getSource().getIdentifier().getText());

    // First match wins; targets are matched by the dependency's replacement path and other specs
    // by import path, so ../x above returns a.com/x when that dependency records the replacement.
    VgoDependency vgoDependency = ContainerUtil.find(vgoModule.getDependencies(), isReplacementPath ?
                                                                                  (it) -> isDependencyReplacedWith(it, modulePath) :
                                                                                  (it) -> java.util.Objects.equals(it.getImportPath(),
                                                                                    modulePath));
    return ObjectUtils.doIfNotNull(vgoDependency, it -> it.getImportPath());
  }

  private static boolean isDependencyReplacedWith(VgoDependency vgoDependency, String modulePath) {
    // Replacement data is read only from VgoDependencyImpl; any other dependency type, or one with
    // no replace, never matches.
    if (vgoDependency instanceof VgoDependencyImpl) {
      VgoDependencyImpl vgoDependencyImpl = (VgoDependencyImpl)vgoDependency;
      if (vgoDependencyImpl.getReplace() != null) {
        return java.util.Objects.equals(vgoDependencyImpl.getReplace().getImportPath(), modulePath);
      }
    }
    return false;
  }
}
