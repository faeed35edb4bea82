/*
 * Base for spec checkers that keep their annotation holder through the superclass and share small
 * static helpers. The withQuickFix overloads forward to GoSpecCheckerUtil to attach a registered
 * fix, with or without an explicit text range. They return the builder so calls chain before
 * create(). The code overloads wrap text in single quotes for use inside messages.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public abstract class GoSpecCheckerBase extends GoErrorsChecker {
  protected GoSpecCheckerBase(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Contract(pure = true)
  protected static @NotNull AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation,
                                                           @NotNull LocalQuickFix fix,
                                                           @NotNull PsiElement element,
                                                           @NotNull GoInspectionMessage message) {
    // Callers must use the returned builder, and they still call create() on it themselves.
    AnnotationBuilder builder = GoSpecCheckerUtil.withQuickFix(annotation, fix, element, message);

    return builder;
  }

  @Contract(pure = true)
  protected static @NotNull AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation,
                                                           @NotNull LocalQuickFix fix,
                                                           @NotNull PsiElement element,
                                                           @NotNull TextRange range,
                                                           @NotNull GoInspectionMessage message) {
    // The range overload lets the fix descriptor target a span inside element, as the
    // no-new-variables check does for its list of names.
    AnnotationBuilder builder = GoSpecCheckerUtil.withQuickFix(annotation, fix, element, range, message);

    return builder;
  }

  protected static @NotNull String code(@NotNull PsiElement code) {
    // Quotes the element's full source text; for example, an identifier x becomes 'x', and
    // multi-line text keeps its line breaks.
    String s = "'" + code.getText() + "'";

    return s;
  }

  protected static @NotNull String code(@NotNull String code) {
    // Same quoting for a plain string, for names that are not available as elements.
    String s = "'" + code + "'";

    return s;
  }
}
