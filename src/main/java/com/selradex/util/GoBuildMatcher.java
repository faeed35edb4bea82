/*
 * Decides whether a Go source file belongs to the build for one target system (OS, architecture,
 * compiler, Go version, cgo and custom flags). The answer is a MatchingResult that records whether
 * the file matched, which kind of constraint decided it, and where that constraint came from.
 * inferMatchingResultForFile applies its checks in a fixed order: file properties, the cgo import,
 * file-name suffixes, and then either the go:build expression or the "|"-separated flag lines.
 * Single tags go through inferMatchingResultForBuildFlag, and MatchingResult.and/or combine their
 * results so that the first deciding result is kept.
 */
package com.selradex.util;

import com.selradex.GoConstants;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildElement;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.psi.properties.GoFileProperties;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuildMatcher {
  @NotNull private final GoTargetSystem myTarget;

  public GoBuildMatcher(@NotNull GoTargetSystem target) {
    myTarget = target;
  }

  public boolean matchFile(@NotNull PsiFile file) {
    return inferMatchingResultForFile(file).matches;
  }

  @NotNull
  public MatchingResult inferMatchingResultForFile(@NotNull PsiFile file) {
    // A null properties object means the file is not treated as Go source at all.
    GoFileProperties fileProperties = GoFileProperties.of(file);
    if (fileProperties == null) {
      return MatchingResult.mismatch(MatchingReason.NON_GO_FILE);
    }

    // This runs before any name or directive check, so a file importing C is rejected whenever cgo
    // is not definitely enabled, whatever its other constraints say.
    if (!matchCGoSupport(fileProperties)) {
      return MatchingResult.mismatch(MatchingReason.CGO).withCause(MatchingCause.CGO_IMPORT);
    }

    CharSequence fileName = file.getViewProvider().getVirtualFile().getNameSequence();
    MatchingResult fileMatchResult = inferMatchingResultForFileName(fileName);
    // A file-name mismatch returns at once; directives are read only for files whose name already
    // matches.
    if (!fileMatchResult.matches) return fileMatchResult.withCause(MatchingCause.FILE_NAME);

    GoSdk sdk = GoSdkService.getInstance(file.getProject()).getSdk(GoUtil.module(file));
    GoBuildDirectiveOptions options = sdk.getGoBuildDirectiveOptions();
    // When the SDK options enable it and the file has a go:build constraint, that expression alone
    // decides and the flag lines are ignored; an unparseable expression counts as a SYNTAX
    // mismatch.
    if (options.isUseForFileMatching() && fileProperties.goBuildConstraint != null) {
      GoBuildElement element = GoBuildTagUtil.parseGoBuildElement(file.getProject(), fileProperties.goBuildConstraint);
      return (element != null
              ? GoBuildTagUtil.eval(element, tag -> inferMatchingResultForBuildFlag(tag))
              : MatchingResult.mismatch(MatchingReason.SYNTAX)
      ).withCause(MatchingCause.GO_BUILD_DIRECTIVE);
    }

    // With no flag lines the file matches, and the result still carries the CUSTOM_FLAG reason.
    if (fileProperties.buildFlags == null) {
      return MatchingResult.match(MatchingReason.CUSTOM_FLAG).withCause(MatchingCause.PLUS_BUILD_DIRECTIVE);
    }
    // Every line must match. For a linux/arm64 target with the lines "linux" and "amd64", the
    // second line fails and its ARCH mismatch is returned.
    return MatchingResult.and(StringUtil.split(fileProperties.buildFlags, "|"), line -> {
      return inferMatchingResultForBuildFlagsLine(line);
    }).withCause(MatchingCause.PLUS_BUILD_DIRECTIVE);
  }

  private boolean matchCGoSupport(GoFileProperties fileProperties) {
    // An UNSURE cgo state counts as disabled here, the same as NO.
    return myTarget.cgoEnabled == ThreeState.YES
           || !fileProperties.hasCImport;
  }

  @NotNull
  private MatchingResult inferMatchingResultForBuildFlag(@NotNull String name) {
    // An empty tag can come from input like "linux,,amd64", because the comma split in
    // inferMatchingResultForBuildFlagsLine keeps empty pieces.
    if (name.isEmpty()) {
      return MatchingResult.mismatch(MatchingReason.SYNTAX);
    }
    if (name.startsWith("!!")) {
      return MatchingResult.mismatch(MatchingReason.SYNTAX);
    }
    // A single "!" recurses on the rest and flips the result, keeping its reason. For "!windows"
    // on a linux target, matchOS gives false, which is inverted to a match with reason OS.
    if (name.startsWith("!")) {
      return inferMatchingResultForBuildFlag(name.substring(1)).invert();
    }
    if (GoConstants.KNOWN_OS.contains(name)) {
      return new MatchingResult(matchOS(name), MatchingReason.OS);
    }
    if (GoConstants.KNOWN_ARCH.contains(name)) {
      return new MatchingResult(matchArch(name), MatchingReason.ARCH);
    }
    if (GoConstants.KNOWN_COMPILERS.contains(name)) {
      // A target without a compiler accepts every known compiler tag.
      return new MatchingResult(myTarget.compiler == null || name.equals(myTarget.compiler), MatchingReason.COMPILER);
    }
    if (GoConstants.KNOWN_VERSIONS.contains(name)) {
      // Version tags drop their "go" prefix before parsing; the target matches when its version is
      // at least the tag's, and a target with no version matches every version tag.
      GoSdkVersion knownVersion = GoSdkVersion.fromText(StringUtil.trimStart(name, "go"));
      return new MatchingResult(
        myTarget.goVersion == null || GoSdkVersion.fromText(myTarget.goVersion).isAtLeast(knownVersion),
        MatchingReason.VERSION);
    }
    if ("cgo".equals(name)) {
      return new MatchingResult(myTarget.cgoEnabled == ThreeState.YES, MatchingReason.CGO);
    }
    // Any other tag is left to the target's own flag set.
    return new MatchingResult(myTarget.supportsFlag(name), MatchingReason.CUSTOM_FLAG);
  }

  @NotNull
  public MatchingResult inferMatchingResultForFileName(@NotNull CharSequence fileName) {
    // Only the part after the first underscore can hold constraints; with no underscore, or
    // nothing after it, the name imposes none.
    int underscoreIndex = StringUtil.indexOf(fileName, '_');
    CharSequence name = underscoreIndex != -1 ? fileName.subSequence(underscoreIndex + 1, fileName.length()) : null;
    if (StringUtil.isEmpty(name)) {
      return MatchingResult.match(null);
    }
    // The extension is removed first, then a trailing _test, so "foo_linux_test.go" is checked as
    // "linux".
    name = FileUtilRt.getNameWithoutExtension(name);
    if (StringUtil.endsWith(name, "_test")) {  // a trailing _test suffix is not a constraint
      name = name.subSequence(0, name.length() - "_test".length());
    }
    // The last two underscore-separated pieces are taken as a possible OS/arch pair. For
    // "foo_linux_amd64.go" the name is "linux_amd64", so last is "amd64", no earlier underscore is
    // found, and pre is "linux". An underscore at index 0 is treated as absent.
    int lastUnderscore = StringUtil.lastIndexOf(name, '_', 0, name.length());
    String last = lastUnderscore > 0 ? name.subSequence(lastUnderscore + 1, name.length()).toString() : name.toString();
    int prevUnderscore = lastUnderscore > 0 ? StringUtil.lastIndexOf(name, '_', 0, lastUnderscore) : -1;
    String pre = prevUnderscore > 0
                 ? name.subSequence(prevUnderscore + 1, lastUnderscore).toString()
                 : lastUnderscore > 0 ? name.subSequence(0, lastUnderscore).toString() : null;
    // The arch check comes first in and(), so when both parts mismatch, ARCH is the reason
    // reported.
    if (pre != null && GoConstants.KNOWN_OS.contains(pre) && GoConstants.KNOWN_ARCH.contains(last)) {
      return new MatchingResult(matchArch(last), MatchingReason.ARCH).and(new MatchingResult(matchOS(pre), MatchingReason.OS));
    }
    if (GoConstants.KNOWN_OS.contains(last)) {
      return new MatchingResult(matchOS(last), MatchingReason.OS);
    }
    if (GoConstants.KNOWN_ARCH.contains(last)) {
      return new MatchingResult(matchArch(last), MatchingReason.ARCH);
    }
    // An unrecognized suffix such as "_util" is not a constraint.
    return MatchingResult.match(null);
  }

  private boolean matchOS(@NotNull String name) {
    // Besides exact equality, the tags linux, darwin and solaris also accept android, ios and
    // illumos targets, but not the other way round.
    if (myTarget.os.equals(name)) {
      return true;
    }
    else if ("linux".equals(name)) {
      return "android".equals(myTarget.os);
    }
    else if ("darwin".equals(name)) {
      return "ios".equals(myTarget.os);
    }
    else if ("solaris".equals(name)) {
      return "illumos".equals(myTarget.os);
    }
    return false;
  }

  private boolean matchArch(@NotNull String arch) {
    return myTarget.arch.equals(arch);
  }

  @NotNull
  public MatchingResult inferMatchingResultForBuildFlagsLine(@NotNull String line) {
    // Whitespace-separated terms are ORed and the comma-separated tags inside a term are ANDed. On
    // a darwin/arm64 target, "linux,amd64 darwin" fails the first term on OS and matches on the
    // second.
    return MatchingResult.or(StringUtil.tokenize(line, " \t\n\r\f"), (String s) -> {
      List<String> tags = StringUtil.containsChar(s, ',') ? StringUtil.split(s, ",", true, false) : Collections.singletonList(s);
      return MatchingResult.and(tags, tag -> {
        return inferMatchingResultForBuildFlag(tag);
      });
    });
  }

  /**
   * Each reason maps to a message-bundle key for the notification that explains why a file is
   * ignored.
   */
  public enum MatchingReason {
    CGO("go.notification.file.is.ignored.because.cgo.mismatch.text"),
    ARCH("go.notification.file.is.ignored.because.arch.mismatch.text"),
    OS("go.notification.file.is.ignored.because.os.mismatch.text"),
    COMPILER("go.notification.file.is.ignored.because.compiler.mismatch.text"),
    VERSION("go.notification.file.is.ignored.because.version.mismatch.text"),
    CUSTOM_FLAG("go.notification.file.is.ignored.because.custom.flag.text"),
    SYNTAX("go.notification.file.is.ignored.because.bad.syntax.text"),
    NON_GO_FILE("go.notification.file.is.ignored.because.non.go.file.text"),
    FILE_NAME_STARTS_WITH_UNDERSCORE("go.notification.file.starts.with.underscore.text"),
    FILE_NAME_STARTS_WITH_DOT("go.notification.file.starts.with.dot.text");

    @NotNull private final String myErrorMessageKey;

    MatchingReason(@NotNull String errorMessageKey) {
      myErrorMessageKey = errorMessageKey;
    }

    @Nls
    @NotNull
    public static String mismatchMessage(@Nullable MatchingReason reason, @NotNull String fileName) {
      // With no reason, a generic "does not match target system" message is used.
      String message =
        reason != null ? GoBundle.message(reason.myErrorMessageKey, fileName) : GoBundle.message("go.notification.file.does.not.match.target.system.text", fileName);
      return message;
    }
  }

  /**
   * Each cause maps to the text of the action offered for resolving the mismatch; both directive
   * causes share one key.
   */
  public enum MatchingCause {
    FILE_NAME("go.notification.rename.file.action.text"),
    PLUS_BUILD_DIRECTIVE("go.notification.file.ignore.navigate.to.build.constraints.action.text"),
    GO_BUILD_DIRECTIVE("go.notification.file.ignore.navigate.to.build.constraints.action.text"),
    CGO_IMPORT("go.notification.file.ignore.navigate.to.cgo.import.action.text");

    @NotNull private final String myResolveActionMessageKey;

    MatchingCause(@NotNull String resolveActionMessageKey) {
      myResolveActionMessageKey = resolveActionMessageKey;
    }

    @Nls
    @NotNull
    public String fixMessage() {
      String message = GoBundle.message(myResolveActionMessageKey);
      return message;
    }
  }

  /**
   * An immutable value; equality and hashing cover all three fields, cause included.
   */
  public static class MatchingResult {
    public final boolean matches;
    @Nullable
    public final MatchingReason reason;
    @Nullable
    public final MatchingCause cause;

    public MatchingResult(boolean matches, @Nullable MatchingReason reason) {
      this.matches = matches;
      this.reason = reason;
      this.cause = null;
    }

    public MatchingResult(boolean matches, @Nullable MatchingReason reason, @NotNull MatchingCause cause) {
      this.matches = matches;
      this.reason = reason;
      this.cause = cause;
    }

    @NotNull
    public static MatchingResult match(@Nullable MatchingReason reason) {
      return new MatchingResult(true, reason);
    }

    @NotNull
    public static MatchingResult mismatch(@Nullable MatchingReason reason) {
      return new MatchingResult(false, reason);
    }

    @NotNull
    public MatchingResult withCause(@NotNull MatchingCause cause) {
      return new MatchingResult(this.matches, this.reason, cause);
    }

    @NotNull
    public MatchingResult invert() {
      // The inverted result carries no cause, so withCause must be applied afterwards.
      return new MatchingResult(!this.matches, this.reason);
    }

    @NotNull
    MatchingResult and(@NotNull MatchingResult other) {
      // Returns the first mismatch, or other when this matches; both operands have already been
      // computed.
      MatchingResult result = this.matches ? other : this;
      return result;
    }

    @Nullable
    private static <T> MatchingResult find(@NotNull Iterable<T> input, @NotNull Function<T, MatchingResult> inferrer, boolean matchValueToFind) {
      MatchingResult knownReasonResult = null;
      for (T inputElement : input) {
        MatchingResult result = inferrer.apply(inputElement);
        if (result.matches == matchValueToFind) return result;
        if (result.reason != null) knownReasonResult = result;
      }
      return knownReasonResult;
    }

    @NotNull
    public static <T> MatchingResult and(@NotNull Iterable<T> input, @NotNull Function<T, MatchingResult> inferrer) {
      // An empty input, or one where all results match with no reason, yields match(null).
      MatchingResult result = ObjectUtils.notNull(find(input, inferrer, false), match(null));
      return result;
    }

    @NotNull
    public static <T> MatchingResult or(@NotNull Iterable<T> input, @NotNull Function<T, MatchingResult> inferrer) {
      // An empty input, or one where no result matches and none has a reason, yields
      // mismatch(null).
      MatchingResult result = ObjectUtils.notNull(find(input, inferrer, true), mismatch(null));
      return result;
    }

    @Override
    public String toString() {
      return "MatchingResult{" +
             "matches=" + matches +
             ", reason=" + reason +
             ", cause=" + cause +
             '}';
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MatchingResult)) return false;
      MatchingResult result = (MatchingResult)o;
      return matches == result.matches && reason == result.reason && cause == result.cause;
    }

    @Override
    public int hashCode() {
      return Objects.hash(matches, reason, cause);
    }
  }
}
