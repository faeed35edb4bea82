/*
 * Reports misplaced, duplicate and inconsistent //go:build directives in Go files, and offers
 * quick fixes for them. Each comment that is a go:build directive in a file with a package clause
 * goes through the checks in a fixed order, and checking stops at the first one that fires:
 * placement first, then duplication, then agreement with the file's +build lines. The SDK's
 * GoBuildDirectiveOptions decide whether the semantic and missing-+build checks run. The nested
 * fix classes act on the directive comment that the annotation was attached to: two rewrite the
 * +build lines through canonicalize, and one moves the directive above the package clause.
 */
package com.selradex.highlighting.errors;

import com.selradex.formatter.GoBuildDirectivePostFormatProcessor;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoBuildTagInspection;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildElement;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuildDirectiveSpecChecker extends GoSpecCheckerBase {
  public GoBuildDirectiveSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    super.visitComment(comment);
    // The options come from the SDK of the comment's module. If none of the three flags is set,
    // nothing is checked. Once any flag is set, the two placement errors below are reported
    // whichever flag it is.
    GoSdk sdk = GoSdkService.getInstance(comment.getProject()).getSdk(GoUtil.module(comment));
    GoBuildDirectiveOptions options = sdk.getGoBuildDirectiveOptions();
    if (!options.isReportMisplacedDirective() &&
        !options.isReportMissingPlusBuildTags() &&
        !options.isReportSemanticErrors()) {
      return;
    }

    if (!GoPsiUtil.isGoBuildDirective(comment)) return;

    GoFile file = ObjectUtils.tryCast(comment.getContainingFile(), GoFile.class);
    GoPackageClause pkg = file != null ? file.getPackage() : null;
    // A file without a package clause has nothing to measure placement against, so it is skipped.
    if (pkg == null) return;

    // Offsets are compared directly. For example, a directive starting at offset 40 when the
    // package clause ends at offset 20 is flagged, and its fix moves it above the package.
    if (comment.getTextRange().getStartOffset() > pkg.getTextRange().getEndOffset()) {
      myHolder.newErrorAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.after.package"))
              .withFix(new PlaceBeforePackageFix(comment))
              .create();
    }
    else if (!GoFormatterUtil.isFirstElementOnLine(comment)) {
      // This is reached only for a directive above the package clause. Any code before it on the
      // same line makes it invalid, and no fix is offered.
      myHolder.newErrorAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.non.first.element")).create();
    }
    else if (options.isReportSemanticErrors() && hasGoBuildDirectiveBefore(comment)) {
      // A directive with any earlier go:build directive among its preceding siblings is flagged,
      // and the fix deletes that comment.
      GoInspectionMessageWithI18n msg = GoInspectionMessageWithI18n.message("go.error.go.build.only.one.allowed");
      AnnotationBuilder annotation = myHolder.newErrorAnnotation(comment.getTextRange(), msg);
      withQuickFix(annotation, GoDeleteQuickFix.Fixes.DELETE_COMMENT_FIX, comment, msg).create();
    }
    else {
      List<PsiComment> plusBuildComments = file.getBuildFlagElements();

      if (plusBuildComments.isEmpty()) {
        // With no +build lines, the options and the target Go version decide whether this is
        // reported, and whether as an error or a warning.
        reportMissingPlusBuildComments(comment, options);
      }
      else if (options.isReportSemanticErrors()) {
        GoBuildElement goBuildConstraint = GoBuildTagUtil.parseGoBuildElement(comment);
        // A directive the parser cannot read yields null and gets no further report.
        if (goBuildConstraint == null) return;

        List<String> plusBuildConstraints = GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(goBuildConstraint);

        // An empty translation is reported as too complex, and no fix is attached because there
        // are no +build lines to write.
        if (plusBuildConstraints.isEmpty()) {
          myHolder.newWarningAnnotation(comment.getTextRange(),
                                        GoInspectionMessageWithI18n.message("go.error.go.build.expression.is.too.complex")).create();
        }
        else if (!areEquivalent(goBuildConstraint, plusBuildComments)) {
          // The existing +build lines disagree with the directive, so the fix regenerates them
          // from it through canonicalize.
          myHolder.newWarningAnnotation(comment.getTextRange(),
                                        GoInspectionMessageWithI18n.message("go.error.go.build.and.plus.build.lines.dont.match"))
                  .withFix(new UpdatePlusBuildCommentsFix(comment)).create();
        }
      }
    }
  }

  /**
   * Reports an error when the option is on unconditionally. Otherwise it reports a warning when
   * the option holds for the file's target Go version, which may be null. Otherwise it reports
   * nothing.
   */
  private void reportMissingPlusBuildComments(@NotNull PsiComment goBuildDirective, @NotNull GoBuildDirectiveOptions options) {
    AnnotationBuilder annotation = null;

    if (options.isReportMissingPlusBuildTags()) {
      annotation = myHolder.newErrorAnnotation(goBuildDirective.getTextRange(),
                                               GoInspectionMessageWithI18n.message("go.error.go.build.without.plus.build"));
    }
    else if (options.isReportMissingPlusBuildTags(getTargetGoVersion(goBuildDirective))) {
      annotation = myHolder.newWarningAnnotation(goBuildDirective.getTextRange(),
                                                 GoInspectionMessageWithI18n.message("go.error.go.build.without.plus.build"));
    }

    if (annotation == null) {
      return;
    }

    // The add fix is attached only when the directive translates into at least one +build
    // constraint, so an untranslatable directive gets the annotation without a fix.
    if (!GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(GoBuildTagUtil.parseGoBuildElement(goBuildDirective)).isEmpty()) {
      annotation = annotation.withFix(new AddPlusBuildCommentsFix(goBuildDirective));
    }

    annotation.create();
  }

  /**
   * Formats the parsed directive, converts the +build comments into a go:build expression, and
   * compares the two strings. Objects.equals also counts two null results as equal.
   */
  public static boolean areEquivalent(@NotNull GoBuildElement expected, @NotNull List<PsiComment> plusBuildComments) {
    return Objects.equals(GoBuildDirectivePostFormatProcessor.formatGoBuildElement(expected),
                          GoBuildDirectivePostFormatProcessor.convertToGoBuildExpression(expected.getProject(), plusBuildComments));
  }

  /**
   * Walks previous siblings only, so a directive counts as a duplicate only against directives at
   * the same tree level before it.
   */
  private static boolean hasGoBuildDirectiveBefore(@NotNull PsiElement element) {
    PsiElement result = element.getPrevSibling();
    while (result != null) {
      if (GoPsiUtil.isGoBuildDirective(result)) {
        return true;
      }
      result = result.getPrevSibling();
    }
    return false;
  }

  /**
   * Returns null when the element is not in a GoFile or when the file has no package clause.
   */
  @Nullable
  private static GoPackageClause getPackageClause(@NotNull PsiElement element) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    return file != null ? file.getPackage() : null;
  }

  @Nullable
  private static GoSdkVersion getTargetGoVersion(@NotNull PsiComment comment) {
    return GoTargetSdkVersionProvider.getTargetGoSdkVersion(comment.getContainingFile());
  }

  /**
   * This fix and UpdatePlusBuildCommentsFix both only canonicalize the directive they were built
   * for. The tryCast makes them do nothing if the start element is not a comment.
   */
  static class AddPlusBuildCommentsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    AddPlusBuildCommentsFix(@Nullable PsiComment element) {
      super(element);
    }

    @NotNull
    @Override
    public String getText() {
      return name();
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return name();
    }

    @NotNull
    @IntentionName
    public static String name() {
      return GoBundle.message("go.fix.add.plus.build.comments");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiComment goBuildDirective = ObjectUtils.tryCast(startElement, PsiComment.class);

      if (goBuildDirective != null) {
        GoBuildDirectivePostFormatProcessor.canonicalize(goBuildDirective);
      }
    }
  }

  public static class UpdatePlusBuildCommentsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    public UpdatePlusBuildCommentsFix(@Nullable PsiComment element) {
      super(element);
    }

    @NotNull
    @Override
    public String getText() {
      return name();
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return name();
    }

    @NotNull
    @IntentionName
    public static String name() {
      return GoBundle.message("go.fix.update.plus.build.comments");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiComment goBuildDirective = ObjectUtils.tryCast(startElement, PsiComment.class);

      if (goBuildDirective != null) {
        GoBuildDirectivePostFormatProcessor.canonicalize(goBuildDirective);
      }
    }
  }

  static class PlaceBeforePackageFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    PlaceBeforePackageFix(@Nullable PsiComment element) {
      super(element);
    }

    @NotNull
    @Override
    public String getText() {
      return name();
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return name();
    }

    @NotNull
    @IntentionName
    public static String name() {
      return GoBundle.message("go.fix.place.go.build.before.package");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // Does nothing when no package clause can be found for the element.
      GoPackageClause pkg = getPackageClause(startElement);
      if (pkg == null) return;

      // For the comment "//go:build linux" this yields "go:build linux". That text is inserted as
      // a line comment above the anchor first, and only then is the original deleted, together
      // with the whitespace after it.
      String text = StringUtil.trimStart(startElement.getText(), "//").trim();
      GoPsiUtil.addLineCommentBefore(text, findAnchor(pkg));
      GoBuildTagInspection.deleteCommentAndNextWhitespace(startElement);
    }

    /**
     * Scans backward from the package clause and overwrites the match each time, so the result is
     * the +build comment farthest above the package and the moved directive lands above all +build
     * lines. With no +build lines, the package clause itself is the anchor.
     */
    @NotNull
    private static PsiElement findAnchor(@NotNull GoPackageClause pkg) {
      PsiElement firstPlusBuildCommentInFile = null;
      PsiElement prev = pkg.getPrevSibling();
      while (prev != null) {
        if (GoBuildTagInspection.isBuildTagComment(prev)) {
          firstPlusBuildCommentInFile = prev;
        }
        prev = prev.getPrevSibling();
      }
      return firstPlusBuildCommentInFile != null ? firstPlusBuildCommentInFile : pkg;
    }
  }
}
