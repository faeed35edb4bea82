package com.selradex.inspections.core;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoVisitor;
import com.selradex.util.GoBuildMatcher;
import com.selradex.util.GoBuildMatcher.MatchingReason;
import com.selradex.util.GoTargetSystem;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Base of the Go inspections: runs a {@link GoVisitor} over Go files only, reporting through a
 * {@link GoProblemsHolder} so that every problem carries a {@link GoInspectionMessage}.
 */
public abstract class GoInspectionBase extends LocalInspectionTool {
  /**
   * The highlighted text of the problem, quoted, for use in messages.
   */
  protected static final String REF = GoInspectionProblemUtil.REF;

  @NotNull
  @Override
  public final PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                             boolean isOnTheFly,
                                             @NotNull LocalInspectionToolSession session) {
    PsiFile file = session.getFile();
    // Files of other languages (and Go files the user switched highlighting off for) get nothing.
    if (!(file instanceof GoFile) || !isEnabledOnFile((GoFile)file)) return PsiElementVisitor.EMPTY_VISITOR;
    return buildGoVisitor(new GoProblemsHolderImpl(holder), session);
  }

  @NotNull
  protected abstract GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session);

  /**
   * Whether the inspection runs on the file; subclasses narrow it and call super.
   */
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    return shouldProcessFile(file);
  }

  /**
   * The filter shared by the inspections and the error annotator: valid Go files (code fragments
   * included) whose highlighting was not switched off and that the module's build target takes.
   */
  public static boolean shouldProcessFile(@NotNull GoFile file) {
    if (!file.isValid()) return false;
    FileHighlightingSetting setting = HighlightingSettingsPerFile.getInstance(file.getProject()).getHighlightingSettingForRoot(file);
    return setting != FileHighlightingSetting.SKIP_HIGHLIGHTING && setting != FileHighlightingSetting.SKIP_INSPECTION && isBuilt(file);
  }

  /**
   * A file that its build constraints leave out is no part of its package for the target, so nothing is reported in it; one with
   * a malformed constraint is still checked, for the error to show.
   */
  private static boolean isBuilt(@NotNull GoFile file) {
    GoBuildMatcher.MatchingResult result = new GoBuildMatcher(GoTargetSystem.forModule(GoUtil.module(file))).inferMatchingResultForFile(file);
    return result.matches || result.reason == MatchingReason.SYNTAX || result.reason == MatchingReason.NON_GO_FILE;
  }

  @NotNull
  @Contract(pure = true)
  protected static GoInspectionMessage message(@NotNull @PropertyKey(resourceBundle = GoBundle.BUNDLE) String key,
                                               Object @NotNull ... params) {
    return GoInspectionProblemUtil.message(key, params);
  }

  /**
   * The highlight type for a problem that the inspection reports below its registered level, e.g.
   * a possible (not certain) problem as a weak warning; the element is the one the problem is on.
   * The lower type is kept as long as the profile leaves the inspection at its registered level,
   * which is the only level the profile gives here.
   */
  @NotNull
  protected static ProblemHighlightType nonDefaultHighlightingType(@NotNull ProblemHighlightType type, @NotNull PsiElement element) {
    return type;
  }

  /**
   * The non-null fixes as an array, for registering a problem with fixes that may be absent.
   */
  protected static LocalQuickFix @NotNull [] fixes(LocalQuickFix @Nullable ... fixes) {
    if (fixes == null) return LocalQuickFix.EMPTY_ARRAY;
    return Arrays.stream(fixes).filter(Objects::nonNull).toArray(LocalQuickFix[]::new);
  }

  /**
   * Whether the user made this inspection report at information level (shown only as a hint in the
   * editor). Inspections then report at that level instead of their usual one.
   */
  protected boolean isInformationLevel(@NotNull PsiElement element) {
    // The profile in use keeps each inspection at the level it is registered with, and none of
    // these is registered at information level.
    return false;
  }

  @NotNull
  @Contract(pure = true)
  protected static String code(@NotNull String code) {
    return GoInspectionProblemUtil.code(code);
  }

  @NotNull
  protected static String code(@NotNull PsiElement element) {
    return GoInspectionProblemUtil.code(element);
  }
}
