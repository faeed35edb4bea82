/*
 * Wraps an AnnotationHolder with helpers that start error, warning and information annotations,
 * using a GoInspectionMessage's toString as the annotation text. The range comes either from an
 * explicit TextRange or from getProblemRange on a PSI element. Element overloads only compute that
 * range and delegate to the matching range overload. Each builder is returned without create()
 * being called, so the caller can add fixes or options and must call create() itself for the
 * annotation to appear.
 */
package com.selradex.highlighting;

import com.selradex.inspections.core.GoInspectionMessage;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class GoAnnotationHolder extends GoAnnotationHolderBase {
  public GoAnnotationHolder(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newErrorAnnotation(@NotNull PsiElement element, @NotNull GoInspectionMessage message) {
    // The element variant and the range variant give the same result once the element's range is
    // resolved, so shared behaviour such as statistics lives only in the range overload.
    return newErrorAnnotation(getProblemRange(element), message);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newErrorAnnotation(@NotNull TextRange range, @NotNull GoInspectionMessage message) {
    // Runs for every message-based annotation before the builder exists, so it is counted even if
    // the caller never calls create().
    collectStatistics(message);
    return myHolder.newAnnotation(HighlightSeverity.ERROR, message.toString()).range(range);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newWarningAnnotation(@NotNull PsiElement element, @NotNull GoInspectionMessage message) {
    return newWarningAnnotation(getProblemRange(element), message);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newWarningAnnotation(@NotNull TextRange range, @NotNull GoInspectionMessage message) {
    collectStatistics(message);
    return myHolder.newAnnotation(HighlightSeverity.WARNING, message.toString()).range(range);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newInfoAnnotation(@NotNull PsiElement element, @NotNull GoInspectionMessage message) {
    return newInfoAnnotation(getProblemRange(element), message);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newInfoAnnotation(@NotNull TextRange range, @NotNull GoInspectionMessage message) {
    collectStatistics(message);
    return myHolder.newAnnotation(HighlightSeverity.INFORMATION, message.toString()).range(range);
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newSilentInfoAnnotation(@NotNull PsiElement element) {
    return newSilentInfoAnnotation(getProblemRange(element));
  }

  @NotNull
  @Contract(pure = true)
  public AnnotationBuilder newSilentInfoAnnotation(@NotNull TextRange range) {
    // Silent annotations have no message and show no tooltip, and no statistics are collected for
    // them because there is no GoInspectionMessage to record.
    return myHolder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(range);
  }
}
