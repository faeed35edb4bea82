/*
 * Offers a low-priority action that stops one call target from being reported by the unused call
 * result inspection. It resolves the call to its function or method declaration. It then edits
 * that inspection's settings in the project's current profile by handing both the call and the
 * declaration to the inspection's exclude method.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoUnusedCallResultInspection;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoResolvable;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIgnoreUnusedCallResultQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements LowPriorityAction {
  /**
   * The key is named after the inspection's short name, read from a throwaway instance, and is
   * used to find that tool's settings in the profile.
   */
  private static final Key<GoUnusedCallResultInspection> INSPECTION_KEY = Key.create(new GoUnusedCallResultInspection().getShortName());

  public GoIgnoreUnusedCallResultQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Each step is a checked cast or resolve, so a non-call element, a non-resolvable callee or a
    // target that is not a function or method yields null and the fix does nothing.
    GoCallExpr callExpr = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    PsiElement expression = callExpr != null ? callExpr.getExpression() : null;
    GoResolvable resolvable = ObjectUtils.tryCast(expression, GoResolvable.class);
    PsiElement element = resolvable != null ? resolvable.resolve() : null;
    GoFunctionOrMethodDeclaration functionOrMethodDeclaration = ObjectUtils.tryCast(element, GoFunctionOrMethodDeclaration.class);
    if (functionOrMethodDeclaration != null) {
      InspectionProfile profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
      // The change is applied to the inspection settings in effect for the start element within
      // the current profile.
      profile.modifyToolSettings(INSPECTION_KEY, startElement, unusedCallResult -> {
        unusedCallResult.exclude(callExpr, functionOrMethodDeclaration);
      });
    }
  }

  @Override
  @NotNull
  public String getText() {
    return getQuickFixName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.ignore.unused.call.result.name");
  }
}
