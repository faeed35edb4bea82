/*
 * Wraps a platform ProblemsHolder and forwards each registration to it after turning the
 * GoInspectionMessage into text. After each forward it reports the message to
 * GoInspectionStatisticsReporter along with the wrapped holder's project and file. The file,
 * manager, project and on-the-fly flag are read straight from the wrapped holder, so this object
 * keeps no problem state of its own.
 */
package com.selradex.inspections.core;

import com.selradex.inspections.GoInspectionUtil;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoProblemsHolderImpl implements GoProblemsHolder {
  
  /**
   * The wrapped holder owns the recorded problems; every registration and accessor goes through
   * it.
   */
  private final ProblemsHolder myOriginal;

  public GoProblemsHolderImpl(@NotNull ProblemsHolder original) {
    myOriginal = original;
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message,
                              LocalQuickFix @Nullable ... fixes) {
    // The range is worked out by GoInspectionUtil.getProblemRangeInElement instead of being
    // supplied, and the text has #ref filled in from the element.
    myOriginal.registerProblem(psiElement, GoInspectionUtil.getProblemRangeInElement(psiElement), toString(message, psiElement), fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message, 
                              @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix @Nullable ... fixes) {
    // Same computed range and #ref substitution as the overload above, plus the caller's highlight
    // type.
    myOriginal.registerProblem(psiElement, toString(message, psiElement), highlightType, GoInspectionUtil.getProblemRangeInElement(psiElement),
                               fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement startElement, @NotNull PsiElement endElement, @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix @Nullable ... fixes) {
    // The descriptor is built through the manager so the highlight spans from startElement to
    // endElement, using the caller's onTheFly flag.
    myOriginal.registerProblem(getManager().createProblemDescriptor(startElement, endElement, message.toString(), highlightType,
                                                                    onTheFly, fixes));
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiReference reference, @NotNull String problemID,
                              @NotNull @InspectionMessage String descriptionTemplate, @NotNull ProblemHighlightType highlightType) {
    myOriginal.registerProblem(reference, descriptionTemplate, highlightType);
    // No GoInspectionMessage exists for a reference, so an anonymous one that overrides only getId
    // and returns problemID is made for statistics.
    collectStatistics(new GoInspectionMessage() {
      @Override
      public @NotNull String getId() {
        return problemID;
      }
    });
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement, @NotNull GoInspectionMessage message,
                              LocalQuickFix @Nullable ... fixes) {
    // The caller's range is forwarded as given, including null.
    myOriginal.registerProblem(psiElement, rangeInElement, message.toString(), fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement, LocalQuickFix @Nullable... fixes) {
    myOriginal.registerProblem(psiElement, message.toString(), highlightType, rangeInElement, fixes);
    collectStatistics(message);
  }

  @Override
  public boolean isOnTheFly() {
    return myOriginal.isOnTheFly();
  }

  @Override
  public @NotNull PsiFile getFile() {
    return myOriginal.getFile();
  }

  @Override
  public final @NotNull InspectionManager getManager() {
    // Declared final, so subclasses cannot replace the manager that the start/end overload uses to
    // create its descriptor.
    return myOriginal.getManager();
  }

  @Override
  public @NotNull Project getProject() {
    return myOriginal.getProject();
  }

  private void collectStatistics(@NotNull GoInspectionMessage message) {
    // Called after every forward to the wrapped holder, so statistics are reported only for
    // problems that were handed on.
    GoInspectionStatisticsReporter.collectStatistics(myOriginal.getProject(), getFile(), message);
  }

  private static @NotNull @InspectionMessage String toString(@NotNull GoInspectionMessage message, @NotNull PsiElement ref) {
    String messageText = message.toString();
    // Messages without the #ref placeholder are returned unchanged and skip the text extraction.
    if (!messageText.contains("#ref")) return messageText;
    // A null range is passed, so the text is taken from the element itself rather than from a
    // sub-range.
    @NlsSafe String refText = ProblemDescriptorUtil.extractHighlightedText((TextRange)null, ref);
    // Every occurrence is replaced; for example, "#ref shadows #ref" with extracted text "err"
    // becomes "err shadows err".
    return StringUtil.replace(messageText, "#ref", refText);
  }
}
