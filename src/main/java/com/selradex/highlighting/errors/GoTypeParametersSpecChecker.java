/*
 * Marks the element it visits as an error whenever type-parameter support is off in the
 * code-insight settings, attaching GoTypeParametersSupportIntention(true) as the fix. When support
 * is on it reports nothing.
 */
package com.selradex.highlighting.errors;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.intentions.GoTypeParametersSupportIntention;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoTypeParametersSpecChecker extends GoSpecCheckerBase {
  public GoTypeParametersSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // The setting is read again on every visit rather than cached in the checker.
    if (!GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport()) {
      myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.type.parameters.are.not.supported"))
        .withFix(new GoTypeParametersSupportIntention(true)).create();
    }
  }
}
