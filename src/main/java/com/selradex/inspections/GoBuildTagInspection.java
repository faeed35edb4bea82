/*
 * Checks Go build-constraint comments and offers quick fixes for them. visitComment runs on each
 * comment and flags build-tag comments that come after the package clause, plus line comments that
 * mention "+build" but are not recognised as build tags. visitGoFile runs once per file. It splits
 * the file's build comments into two lists with collectBuildComments and first reports misplaced
 * or unparsable entries of the first list. Only when there are none does it compare that list with
 * a single entry of the second list. Each quick fix re-reads the file's PSI when applied and edits
 * it directly.
 */
package com.selradex.inspections;

import com.selradex.GoParserDefinition;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.GoBuildDirectivePostFormatProcessor;
import com.selradex.highlighting.errors.GoBuildDirectiveSpecChecker;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildElement;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuildTagInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitComment(@NotNull PsiComment comment) {
        super.visitComment(comment);
        GoPackageClause pkg = getPackage(comment);
        // Comments in a file without a package clause, or outside a GoFile, are ignored entirely,
        // so every check below can rely on pkg.
        if (pkg == null) return;

        if (isBuildTagComment(comment)) { // reporting issues with build comments
          // True only when the comment's start offset is strictly greater than the package
          // clause's start offset.
          if (startsAfter(pkg, comment)) {
            reportWrongLocation(comment, holder, new PlaceBeforePackageQuickFix());
          }
        }
        else if (comment.getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT) {
          // Drops the "//" prefix and then any leading whitespace, so "//   +build x" becomes
          // "+build x".
          String text = StringUtil.trimLeading(StringUtil.trimStart(comment.getText(), "//"));
          int ptr = text.indexOf("+build");
          // This branch runs only for comments that isBuildTagComment rejected, so text that
          // starts with "+build" is a build line it could not recognise.
          if (ptr == 0) {
            holder.registerProblem(comment, message("go.inspection.problem.possible.malformed.build.comment"),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
          else if (ptr > 0 && startsAfter(comment, pkg)) {
            if (!GoDocumentationProvider.getUpperComments(pkg).contains(comment)) {
              holder.registerProblem(comment, message("go.inspection.problem.possible.malformed.build.comment"),
                                     ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
            }
          }
        }
      }

      @Override
      public void visitGoFile(@NotNull GoFile file) {
        super.visitGoFile(file);
        List<PsiComment> plusBuildComments = new ArrayList<>();
        List<PsiComment> goBuildComments = new ArrayList<>();
        GoBuildDirectivePostFormatProcessor.collectBuildComments(file, plusBuildComments, goBuildComments);
        // With an empty first list there is nothing to place or cross-check, even if the second
        // list has entries.
        if (plusBuildComments.isEmpty()) return;
        // If any entry was misplaced or unparsable, the cross-check is skipped, so the equivalence
        // and conversion warnings never appear alongside location or parse problems.
        if (reportPlusBuildCommentProblems(file, holder, plusBuildComments)) return;
        crossCheckBuildConstraints(file, holder, plusBuildComments, goBuildComments);
      }
    };
  }

  private static void crossCheckBuildConstraints(@NotNull GoFile file,
                                                 @NotNull GoProblemsHolder holder,
                                                 @NotNull List<PsiComment> plusBuildComments,
                                                 @NotNull List<PsiComment> goBuildComments) {
    // getOnlyItem yields null unless the list has exactly one element. With two or more
    // directives, neither branch below reports anything.
    PsiComment goBuildComment = ContainerUtil.getOnlyItem(goBuildComments);
    GoBuildElement goBuildConstraint = goBuildComment != null ? GoBuildTagUtil.parseGoBuildElement(goBuildComment) : null;
    if (goBuildConstraint != null) {
      // When both forms agree, the plus-build lines are redundant. They are only flagged, as weak
      // warnings, if the SDK options ask for removal.
      if (GoBuildDirectiveSpecChecker.areEquivalent(goBuildConstraint, plusBuildComments)) {
        if (isRemovePlusBuildComments(file)) {
          for (PsiComment comment : plusBuildComments) {
            holder.registerProblem(comment,
                                   message("go.error.go.plus.build.can.be.removed"),
                                   ProblemHighlightType.WEAK_WARNING,
                                   new RemovePlusBuildCommentsQuickFix());
          }
        }
      }
      else {
        // A mismatch is reported only when semantic error reporting is on. One fix instance, built
        // from the single directive, is attached to every plus-build comment.
        GoBuildDirectiveOptions options = GoSdkService.getInstance(file.getProject()).getSdk(GoUtil.module(file)).getGoBuildDirectiveOptions();
        if (options.isReportSemanticErrors()) {
          GoBuildDirectiveSpecChecker.UpdatePlusBuildCommentsFix fix =
            new GoBuildDirectiveSpecChecker.UpdatePlusBuildCommentsFix(goBuildComment);
          for (PsiComment comment : plusBuildComments) {
            holder.registerProblem(comment,
                                   message("go.error.go.build.and.plus.build.lines.dont.match"),
                                   ProblemHighlightType.WARNING, fix);
          }
        }
      }
    }
    else if (goBuildComments.isEmpty()) {
      if (isRemovePlusBuildComments(file)) {
        for (PsiComment comment : plusBuildComments) {
          holder.registerProblem(comment,
                                 message("go.error.go.plus.build.can.be.converted.to.go.build"),
                                 ProblemHighlightType.WEAK_WARNING,
                                 new ConvertPlusBuildCommentToGoBuildDirective());
        }
      }
    }
  }

  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    // Unit-test mode enables the inspection on every file, whatever the base class decides.
    return ApplicationManager.getApplication().isUnitTestMode() || super.isEnabledOnFile(file);
  }

  public static boolean isBuildTagComment(@NotNull PsiElement element) {
    // Non-comment elements always give false. The "//" prefix is stripped before the text check.
    return element instanceof PsiComment && GoPsiUtil.isBuildTagComment(StringUtil.trimStart(element.getText(), "//"));
  }

  @Nullable
  private static GoPackageClause getPackage(@NotNull PsiComment comment) {
    PsiFile file = comment.getContainingFile();
    return file instanceof GoFile ? ((GoFile)file).getPackage() : null;
  }

  private static boolean startsAfter(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    // Same start offsets give false. For example, element1 at 10 and element2 at 25 gives true.
    return element2.getTextRange().getStartOffset() > element1.getTextRange().getStartOffset();
  }

  private static boolean reportPlusBuildCommentProblems(@NotNull GoFile file,
                                                        @NotNull GoProblemsHolder holder,
                                                        @NotNull List<PsiComment> plusBuildComments) {
    // Returns true if any comment was misplaced or could not be parsed. Unparsable ones set the
    // flag but get no report here.
    boolean alreadyHaveProblems = false;
    List<PsiComment> buildFlagElements = file.getBuildFlagElements();
    for (PsiComment comment : plusBuildComments) {
      // A plus-build comment missing from the file's build-flag elements is reported as misplaced,
      // with a fix that inserts a blank line.
      if (!buildFlagElements.contains(comment)) {
        reportWrongLocation(comment, holder, new GoAddNewLineQuickFix());
        alreadyHaveProblems = true;
      }
      else if (GoBuildTagUtil.parsePlusBuildElement(comment) == null) {
        alreadyHaveProblems = true;
      }
    }
    return alreadyHaveProblems;
  }

  private static void reportWrongLocation(@NotNull PsiComment comment, @NotNull GoProblemsHolder holder, @NotNull LocalQuickFix quickFix) {
    holder.registerProblem(comment, message("go.inspection.problem.wrong.location.of.build.comment"),
                           ProblemHighlightType.GENERIC_ERROR_OR_WARNING, quickFix);
  }

  public static void deleteCommentAndNextWhitespace(@NotNull PsiElement comment) {
    // The sibling is read before the comment is deleted, because afterwards it can no longer be
    // reached from the comment.
    PsiElement next = comment.getNextSibling();
    if (next instanceof PsiWhiteSpace) {
      String whiteSpaceText = next.getText();
      // Whitespace of exactly "\n" is removed, and "\n\n  " shrinks to "\n  ". Whitespace that
      // does not start with a newline is left untouched.
      if ("\n".equals(whiteSpaceText)) {
        next.delete();
      }
      else if (whiteSpaceText.startsWith("\n")) {
        PsiElement whitespace = PsiParserFacade.SERVICE
          .getInstance(comment.getProject()).createWhiteSpaceFromText(StringUtil.trimStart(next.getText(), "\n"));
        next.replace(whitespace);
      }
    }
    comment.delete();
  }

  @NotNull
  private static List<PsiComment> collectPlusBuildComments(@NotNull ProblemDescriptor descriptor) {
    List<PsiComment> result = new ArrayList<>();
    GoFile file = getGoFile(descriptor);
    if (file != null) {
      GoBuildDirectivePostFormatProcessor.collectBuildComments(file, result, new ArrayList<>());
    }
    return result;
  }

  @Nullable
  private static GoFile getGoFile(@NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Null when the element is missing, invalid, or not inside a GoFile.
    return element != null && element.isValid() ? ObjectUtils.tryCast(element.getContainingFile(), GoFile.class) : null;
  }

  private static boolean isRemovePlusBuildComments(@NotNull GoFile file) {
    GoBuildDirectiveOptions options =
      GoSdkService.getInstance(file.getProject()).getSdk(GoUtil.module(file)).getGoBuildDirectiveOptions();
    // The decision depends on the target Go SDK version of this particular file, not just the
    // options.
    return options.isRemovePlusBuildComments(GoTargetSdkVersionProvider.getTargetGoSdkVersion(file));
  }

  private static class RemovePlusBuildCommentsQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.remove.plus.build.comments");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Deletes every plus-build comment in the file, not only the one the problem was registered
      // on. Surrounding whitespace is kept.
      List<PsiComment> plusBuildComments = collectPlusBuildComments(descriptor);
      for (PsiComment comment : plusBuildComments) {
        comment.delete();
      }
    }
  }

  private static class ConvertPlusBuildCommentToGoBuildDirective implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.convert.plus.build.comments.to.go.build.directive");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      List<PsiComment> plusBuildComments = collectPlusBuildComments(descriptor);
      // The originals are deleted only after generation reports success, so a failed conversion
      // leaves the file unchanged.
      if (GoBuildDirectivePostFormatProcessor.generateGoBuildDirective(plusBuildComments)) {
        for (PsiComment comment : plusBuildComments) {
          comment.delete();
        }
      }
    }
  }

  private static class GoAddNewLineQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.add.missing.new.line.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // Walks forward from the comment past whitespace, build-tag comments and other siblings. A
      // blank line found first means nothing is needed.
      if (element != null && element.isValid() && element instanceof PsiComment) {
        PsiElement anchor = element.getNextSibling();
        while (anchor != null) {
          if (anchor instanceof PsiWhiteSpace && anchor.getText().contains("\n\n")) return;
          // The walk stops at the first ordinary comment or at the package clause, and two
          // newlines are inserted before it. Reaching the end of the siblings inserts nothing.
          if (anchor instanceof PsiComment && !isBuildTagComment(anchor) || anchor instanceof GoPackageClause) {
            break;
          }
          anchor = anchor.getNextSibling();
        }
        if (anchor != null) {
          anchor.getParent().addBefore(GoElementFactory.createNewLine(project, 2), anchor);
        }
      }
    }
  }

  private static class PlaceBeforePackageQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.place.build.tag.before.package.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      if (element != null && element.isValid() && element instanceof PsiComment) {
        PsiFile psiFile = element.getContainingFile();
        if (!(psiFile instanceof GoFile)) return;

        GoFile file = (GoFile)psiFile;
        GoPackageClause pkg = file.getPackage();
        if (pkg != null) {
          PsiElement anchor = findBuildTagAnchor(pkg);
          // Keeps only the comment body without the "//" prefix or surrounding whitespace, so "//
          // +build x" gives "+build x" for the new line comment.
          String text = StringUtil.trimStart(element.getText(), "//").trim();
          PsiElement comment = GoElementFactory.createLineCommentFromText(project, text);
          PsiElement added = anchor.getParent().addBefore(comment, anchor);
          // A blank line is added after the moved comment only if none already exists between the
          // anchor and the package clause.
          if (!hasNewLineBetween(anchor, pkg)) {
            added.getParent().addAfter(GoElementFactory.createNewLine(project, 2), added);
          }
          // The original is removed last, after the copy is in place, together with one newline of
          // the whitespace after it.
          deleteCommentAndNextWhitespace(element);
        }
      }
    }

    @NotNull
    private static PsiElement findBuildTagAnchor(@NotNull GoPackageClause pkg) {
      // Walks backwards from the package clause and stops at the first build-tag comment. The
      // result is the element just after that tag, or the first sibling if there is none. For
      // [+build a][ws][doc][ws][package], the anchor is the ws after "+build a", so the moved tag
      // lands directly after the existing one.
      PsiElement result = pkg;
      for (PsiElement prev = pkg; prev != null; prev = prev.getPrevSibling()) {
        if (prev instanceof PsiComment && GoBuildTagInspection.isBuildTagComment(prev)) break;
        result = prev;
      }
      return result;
    }

    private static boolean hasNewLineBetween(@NotNull PsiElement begin, @NotNull PsiElement end) {
      PsiElement next = begin;
      while (next != null) {
        // Returns true on the first whitespace containing a blank line, checking begin and end
        // themselves. It returns false once end or the last sibling is passed without one.
        if (next instanceof PsiWhiteSpace && next.getText().contains("\n\n")) return true;
        if (next.equals(end)) break;
        next = next.getNextSibling();
      }
      return false;
    }
  }
}
