/*
 * Rewrites a Go file's build-constraint comments into one canonical form after a whole-file
 * reformat, when the SDK's build-directive options allow it. canonicalize gathers every `+build`
 * and `go:build` comment in the file and picks an anchor near the top. It then derives a single
 * `go:build` expression, either from the one existing `go:build` line or by converting the
 * `+build` lines and joining them with `&&`. It inserts that expression, and optionally
 * regenerated `+build` lines, before the anchor and deletes the old comments. Formatting walks the
 * parsed `go:build` tree and adds parentheses only where an `||` sits under `&&` or the reverse.
 * Public static helpers let other code convert `+build` lines or canonicalize from a chosen
 * `go:build` comment.
 */
package com.selradex.formatter;

import com.selradex.GoParserDefinition;
import com.selradex.inspections.GoBuildTagInspection;
import com.selradex.inspections.buildTag.GoBaseBuildLexer;
import com.selradex.inspections.buildTag.GoBuildAndElement;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildElement;
import com.selradex.inspections.buildTag.GoBuildNotElement;
import com.selradex.inspections.buildTag.GoBuildOrElement;
import com.selradex.inspections.buildTag.GoBuildParElement;
import com.selradex.inspections.buildTag.GoBuildTagElement;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildAndElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildNotElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildOrElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildTagElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state; every helper is static and works only on the PSI passed to it, so calls need no
 * particular order.
 */
public class GoBuildDirectivePostFormatProcessor implements PostFormatProcessor {
  @Override
  @NotNull
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // Delegates with the element's own range, so the rewrite happens only when that element covers
    // the whole file.
    processText(source.getContainingFile(), source.getTextRange(), settings);
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile file, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    // Only a reformat of the entire Go file triggers the rewrite; any partial range is handed back
    // unchanged.
    if (file instanceof GoFile && rangeToReformat.equals(file.getTextRange())) {
      Project project = file.getProject();
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(GoUtil.module(file));
      GoBuildDirectiveOptions options = sdk.getGoBuildDirectiveOptions();
      if (!options.isFormatGoBuildDirectives()) {
        return rangeToReformat;
      }
      // When the comments were rewritten, the whole file range is returned because the inserted
      // and deleted comments shift every later offset.
      TextRange range = canonicalize(project, settings, file, shouldGeneratePlusBuildComments(file, options), null)
                        ? file.getTextRange()
                        : rangeToReformat;
      return range;
    }
    return rangeToReformat;
  }

  public static void canonicalize(@NotNull PsiComment goBuildDirective) {
    PsiFile file = goBuildDirective.getContainingFile();
    // Always asks for `+build` lines and makes the given comment the source of truth, using the
    // file's own code style settings.
    canonicalize(goBuildDirective.getProject(), CodeStyle.getSettings(file), file, true, goBuildDirective);
  }

  private static boolean canonicalize(@NotNull Project project,
                                      @NotNull CodeStyleSettings settings,
                                      @NotNull PsiFile file,
                                      boolean generateMissingPlusBuildComments,
                                      @Nullable PsiComment goBuildSourceOfTruth) {
    List<PsiComment> plusBuildComments = new ArrayList<>();
    List<PsiComment> goBuildComments = new ArrayList<>();
    collectBuildCommentsInFile(file, plusBuildComments, goBuildComments);
    // A file without any build comments is left alone and reported as unchanged.
    if (plusBuildComments.isEmpty() && goBuildComments.isEmpty()) return false;

    PsiElement anchor = findAnchor(file, plusBuildComments, goBuildComments);
    if (anchor == null) return false;

    // Replaces all build comments with a single source of truth -- a go:build directive.
    // Either a single existing go:build comment is reformatted, or the plus-build comments are merged into one go:build directive.
    GoBuildElement sourceOfTruth = goBuildSourceOfTruth != null && goBuildComments.contains(goBuildSourceOfTruth)
                                   ? findSourceOfTruth(project, plusBuildComments, Collections.singletonList(goBuildSourceOfTruth))
                                   : findSourceOfTruth(project, plusBuildComments, goBuildComments);
    if (sourceOfTruth == null) {
      // Could not parse the source of truth (e.g. bad plus-build combination or more than one go:build).
      // Just copy the build comments before the anchor.
      copyCommentsBeforeAnchor(plusBuildComments, goBuildComments, anchor);
    }
    else {
      // A single go:build directive, optionally followed by the matching plus-build lines.
      String formattedGoBuild = formatGoBuildDirective(sourceOfTruth);
      // Returning here, before anything is deleted, leaves the file exactly as it was when the
      // expression has parse errors or cannot be formatted.
      if (formattedGoBuild == null) return false;
      GoPsiUtil.addLineCommentBefore(formattedGoBuild, anchor);
      // Fresh `+build` lines are written only if the file already had some or the caller asked for
      // them.
      if (!plusBuildComments.isEmpty() || generateMissingPlusBuildComments) {
        generatePlusBuildComments(settings, sourceOfTruth, anchor);
      }
    }

    // A non-whitespace anchor, such as the package clause, gets a newline element with count 2
    // between it and the inserted comments.
    if (!(anchor instanceof PsiWhiteSpace)) {
      anchor.getParent().addBefore(GoElementFactory.createNewLine(project, 2), anchor);
    }
    // The old comments are deleted only after the new ones are in place, because the anchor may
    // itself be one of them.
    goBuildComments.forEach(GoBuildTagInspection::deleteCommentAndNextWhitespace);
    plusBuildComments.forEach(GoBuildTagInspection::deleteCommentAndNextWhitespace);
    return true;
  }

  @Nullable
  private static GoBuildElement findSourceOfTruth(@NotNull Project project,
                                                  @NotNull List<PsiComment> plusBuildComments,
                                                  @NotNull List<PsiComment> goBuildComments) {
    // With no `go:build` line, the `+build` lines are converted. Exactly one `go:build` line is
    // parsed directly, and two or more give null so the caller falls back to copying.
    if (goBuildComments.isEmpty()) {
      String goBuildExpression = convertToGoBuildExpression(project, plusBuildComments);
      return goBuildExpression != null ? GoBuildTagUtil.parseGoBuildElement(project, goBuildExpression) : null;
    }
    if (goBuildComments.size() == 1) {
      return GoBuildTagUtil.parseGoBuildElement(goBuildComments.get(0));
    }
    return null;
  }

  private static void generatePlusBuildComments(@NotNull CodeStyleSettings settings, @NotNull GoBuildElement sourceOfTruth, @NotNull PsiElement anchor) {
    List<String> generated = GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(sourceOfTruth);
    // An empty list means the expression cannot be written as `+build` lines, so a single error
    // line is emitted in their place.
    if (generated.isEmpty()) {
      generated = Collections.singletonList("error: expression too complex for // +build lines");
    }

    for (String plusBuild : generated) {
      // Each string is prefixed with ` +build ` so the inserted comment reads `// +build
      // <constraint>`.
      GoPsiUtil.addLineCommentBefore(" +build " + plusBuild, anchor);
    }
  }

  private static void copyCommentsBeforeAnchor(@NotNull List<PsiComment> plusBuildComments,
                                               @NotNull List<PsiComment> goBuildComments,
                                               @NotNull PsiElement anchor) {
    // Copies keep their original text without the leading `//`, with `go:build` lines first and
    // `+build` lines after.
    for (PsiComment comment : goBuildComments) {
      GoPsiUtil.addLineCommentBefore(StringUtil.trimStart(comment.getText(), "//"), anchor);
    }
    for (PsiComment comment : plusBuildComments) {
      GoPsiUtil.addLineCommentBefore(StringUtil.trimStart(comment.getText(), "//"), anchor);
    }
  }

  /**
   * Inserts the converted directive before the first `+build` comment and leaves the `+build`
   * lines in place. It returns false for an empty list or an unconvertible line.
   */
  public static boolean generateGoBuildDirective(@NotNull List<PsiComment> plusBuildComments) {
    if (plusBuildComments.isEmpty()) {
      return false;
    }
    String goBuildExpression = convertToGoBuildExpression(plusBuildComments.get(0).getProject(), plusBuildComments);
    if (goBuildExpression != null) {
      GoPsiUtil.addLineCommentBefore("go:build " + goBuildExpression, plusBuildComments.get(0));
      return true;
    }
    return false;
  }

  /**
   * Looks only at top-level children and stops at the first one starting after the package clause
   * ends. A file without a package clause yields nothing.
   */
  public static void collectBuildComments(@NotNull GoFile file, @NotNull List<PsiComment> plusBuildComments, @NotNull List<PsiComment> goBuildComments) {
    GoPackageClause pkg = file.getPackage();
    if (pkg == null) {
      return;
    }
    for (PsiElement element : file.getChildren()) {
      if (element.getTextRange().getStartOffset() > pkg.getTextRange().getEndOffset()) {
        // no more comments below the package clause
        break;
      }
      if (element instanceof PsiComment) {
        if (GoPsiUtil.isBuildTagComment(element)) {
          plusBuildComments.add((PsiComment)element);
        }
        else if (GoPsiUtil.isGoBuildDirective(element)) {
          goBuildComments.add((PsiComment)element);
        }
      }
    }
  }

  private static void collectBuildCommentsInFile(@NotNull PsiFile file, @NotNull List<PsiComment> plusBuildComments, @NotNull List<PsiComment> goBuildComments) {
    // Unlike collectBuildComments, this traverses the whole tree, so build comments anywhere in
    // the file are collected.
    for (PsiComment comment : SyntaxTraverser.psiTraverser(file).filter(PsiComment.class)) {
      if (GoPsiUtil.isBuildTagComment(comment)) {
        plusBuildComments.add(comment);
      }
      else if (GoPsiUtil.isGoBuildDirective(comment)) {
        goBuildComments.add(comment);
      }
    }
  }

  @Nullable
  public static String convertToGoBuildExpression(@NotNull Project project, @NotNull List<PsiComment> plusBuildComments) {
    // Each line becomes one `&&` term, and the joined string is re-parsed and formatted to
    // normalise it. For example, `+build linux darwin` and `+build amd64` give `(linux || darwin)
    // && amd64`, because the formatter drops parentheses around a plain tag.
    List<String> converted = new ArrayList<>();
    for (PsiComment comment : plusBuildComments) {
      GoPlusBuildElement element = parsePlusBuild(project, comment);
      String goBuildExpression = convertToGoBuildExpression(element);
      // One line that cannot be converted makes the whole result null.
      if (goBuildExpression == null) {
        return null;
      }
      // Parentheses are skipped for a lone line or a one-child `||`; otherwise they keep `||` from
      // binding looser than the joining `&&`.
      if (element instanceof GoPlusBuildOrElement && (element.getChildren().length == 1 || plusBuildComments.size() == 1)) {
        converted.add(goBuildExpression);
      }
      else {
        converted.add("(" + goBuildExpression + ")");
      }
    }
    return formatGoBuildElement(GoBuildTagUtil.parseGoBuildElement(project, StringUtil.join(converted, " && ")));
  }

  @Nullable
  private static GoPlusBuildElement parsePlusBuild(@NotNull Project project, PsiComment comment) {
    // Expects the text after `//` and any leading spaces to start with `+build`, which is cut off
    // by its length.
    String text = StringUtil.trimLeading(StringUtil.trimStart(comment.getText(), "//"));
    String expression = StringUtil.trim(text.substring("+build".length()));
    GoPlusBuildElement result = GoBuildTagUtil.parsePlusBuildElement(project, expression);
    // On a parse failure, parsing is retried once with invalid tags replaced by `ignore`.
    return result != null ? result : GoBuildTagUtil.parsePlusBuildElement(project, replaceErrorsWithIgnore(expression));
  }

  @NotNull
  private static String replaceErrorsWithIgnore(@NotNull String plusBuildExpression) {
    List<String> fixedParts = new ArrayList<>();
    for (String part : StringUtil.split(plusBuildExpression, " ")) {
      List<String> leaves = new ArrayList<>();
      for (String term : StringUtil.split(part, ",")) {
        if (!GoBaseBuildLexer.isValidTag(StringUtil.trimStart(term, "!"))) {
          leaves.add("ignore");
        }
        else {
          leaves.add(term);
        }
      }
      fixedParts.add(StringUtil.join(leaves, ","));
    }
    return StringUtil.join(fixedParts, " ");
  }

  @Nullable
  private static String convertToGoBuildExpression(@Nullable PsiElement e) {
    if (e instanceof GoPlusBuildTagElement) {
      return e.getText();
    }
    if (e instanceof GoPlusBuildNotElement) {
      String converted = convertToGoBuildExpression(getOnlyItem(e.getChildren()));
      return converted != null ? "!" + converted : null;
    }
    if (e instanceof GoPlusBuildAndElement) {
      PsiElement[] children = e.getChildren();
      List<String> converted = Arrays.stream(children).map(it -> convertToGoBuildExpression(it)).filter(Objects::nonNull).collect(Collectors.toList());
      return converted.size() == children.length ? StringUtil.join(converted, " && ") : null;
    }
    if (e instanceof GoPlusBuildOrElement) {
      PsiElement[] children = e.getChildren();
      List<String> converted = Arrays.stream(children).map(it -> convertToGoBuildExpression(it)).filter(Objects::nonNull).collect(Collectors.toList());
      return converted.size() == children.length ? StringUtil.join(converted, " || ") : null;
    }
    return null;
  }

  @Nullable
  private static String formatGoBuildDirective(@Nullable GoBuildElement e) {
    // A tree containing any PsiErrorElement yields null, which makes canonicalize leave the file
    // untouched.
    if (e == null || containsErrors(e)) {
      return null;
    }
    String formatted = formatGoBuildElement(e);
    return formatted != null ? "go:build " + formatted : null;
  }

  private static boolean containsErrors(@NotNull PsiElement element) {
    PsiErrorElement error = PsiTreeUtil.findChildOfType(element, PsiErrorElement.class);
    return error != null;
  }

  @Nullable
  public static String formatGoBuildElement(@Nullable PsiElement e) {
    if (e instanceof GoBuildTagElement) {
      return e.getText();
    }
    if (e instanceof GoBuildNotElement) {
      PsiElement loneChild = unwrapParens(getOnlyItem(e.getChildren()));
      String formattedChild = formatGoBuildElement(loneChild);
      if (formattedChild == null) return null;
      return loneChild instanceof GoBuildTagElement ? "!" + formattedChild : "!(" + formattedChild + ")";
    }
    if (e instanceof GoBuildAndElement) {
      List<String> formattedChildren = formatChildren(e, GoBuildOrElement.class);
      return formattedChildren != null ? StringUtil.join(formattedChildren, " && ") : null;
    }
    if (e instanceof GoBuildOrElement) {
      List<String> formattedChildren = formatChildren(e, GoBuildAndElement.class);
      return formattedChildren != null ? StringUtil.join(formattedChildren, " || ") : null;
    }
    if (e instanceof GoBuildParElement) {
      // A parenthesised root is unwrapped, so `(linux)` formats as `linux`.
      return formatGoBuildElement(unwrapParens(e));
    }
    return null;
  }

  @Nullable
  private static PsiElement unwrapParens(@Nullable PsiElement e) {
    // Strips any depth of nesting. A parenthesis node without exactly one child yields null, and
    // formatting then fails.
    if (!(e instanceof GoBuildParElement)) {
      return e;
    }
    PsiElement result;
    for (result = getOnlyItem(e.getChildren()); result instanceof GoBuildParElement; result = getOnlyItem(result.getChildren())) {}
    return result;
  }

  @Nullable
  private static List<String> formatChildren(@NotNull PsiElement e, @NotNull Class<? extends GoBuildElement> needParens) {
    List<String> result = new ArrayList<>();
    for (PsiElement child : e.getChildren()) {
      // Each child is unwrapped first, and parentheses are re-added only when it is of the kind
      // passed as needParens.
      child = unwrapParens(child);
      String formatted = formatGoBuildElement(child);
      if (formatted == null) return null;
      result.add(needParens.isInstance(child) ? "(" + formatted + ")" : formatted);
    }
    return result;
  }

  @Nullable
  private static PsiElement getOnlyItem(PsiElement @NotNull [] array) {
    // Returns null unless there is exactly one element, which makes malformed nodes fail
    // formatting instead of throwing.
    return array.length == 1 ? array[0] : null;
  }

  @Nullable
  private static PsiElement findAnchor(@NotNull PsiFile file, @NotNull List<PsiComment> plusBuildComments, @NotNull List<PsiComment> goBuildComments) {
    // The anchor is not always at the beginning of the file: leading line-comment blocks separated by blank lines are skipped first.
    PsiElement result = null;
    // The candidate moves past each blank line, meaning whitespace with two or more newlines, and
    // the scan stops at the first child that is not a line comment. For `// header`, blank line,
    // `// +build x`, blank line, `package p`, the candidate moves from the header to the `+build`
    // comment, then to the package clause, where the scan stops.
    for (PsiElement child : file.getChildren()) {
      if (child instanceof PsiWhiteSpace) {
        if (StringUtil.countChars(child.getText(), '\n') > 1) {
          PsiElement next = child.getNextSibling();
          result = next != null ? next : result;
        }
      } else {
        if (result == null) {
          result = child;
        }
        if (!isLineComment(child)) {
          break;
        }
      }
    }
    // Null only when no candidate turned up, for example in a file whose children are all
    // whitespace.
    if (result == null) {
      return null;
    }

    // An anchor past the earliest build comment is pulled back to it, so the new directive lands
    // where the old ones began.
    if (!plusBuildComments.isEmpty() &&
        plusBuildComments.get(0).getTextRange().getStartOffset() < result.getTextRange().getStartOffset()) {
      result = plusBuildComments.get(0);
    }
    if (!goBuildComments.isEmpty() &&
        goBuildComments.get(0).getTextRange().getStartOffset() < result.getTextRange().getStartOffset()) {
      result = goBuildComments.get(0);
    }
    return result;
  }

  private static boolean isLineComment(@NotNull PsiElement e) {
    // Only `//` line comments continue the scan in findAnchor; a block comment ends it.
    return e instanceof PsiComment && ((PsiComment)e).getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT;
  }

  private static boolean shouldGeneratePlusBuildComments(@NotNull PsiFile file, @NotNull GoBuildDirectiveOptions options) {
    // Whether missing `+build` lines are generated depends on the options for the file's target Go
    // SDK version.
    return options.isReportMissingPlusBuildTags(GoTargetSdkVersionProvider.getTargetGoSdkVersion(file));
  }
}
