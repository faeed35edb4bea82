// Stand-in for the host: builds one annotation step by step; create() adds it to its holder.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  @NotNull AnnotationBuilder range(@NotNull PsiElement element);

  @NotNull AnnotationBuilder tooltip(@NotNull String tooltip);

  @NotNull AnnotationBuilder highlightType(@NotNull ProblemHighlightType highlightType);

  @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey key);

  @NotNull AnnotationBuilder enforcedTextAttributes(@NotNull TextAttributes attributes);

  /** Shows the annotation after the end of its line. */
  @NotNull AnnotationBuilder afterEndOfLine();

  /** Shows the annotation for the whole file rather than for a range. */
  @NotNull AnnotationBuilder fileLevel();

  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);

  @NotNull FixBuilder newLocalQuickFix(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor);

  void create();

  interface FixBuilder {
    /** Adds the fix to the annotation and returns to the annotation's builder. */
    @NotNull AnnotationBuilder registerFix();
  }
}
