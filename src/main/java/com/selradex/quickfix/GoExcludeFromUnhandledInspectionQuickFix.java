/*
 * Lets the user exempt the function called at a flagged call site from the unhandled-error
 * inspection. The fix resolves the call's reference to a named signature owner. It then edits that
 * inspection's settings in the project's current inspection profile, so the exclusion outlives the
 * fix.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoUnhandledErrorResultInspection;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.impl.GoPsiUtil;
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

/**
 * LowPriorityAction makes the IDE list this fix below the usual fixes for the same spot.
 */
public class GoExcludeFromUnhandledInspectionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements LowPriorityAction {
  /**
   * The key is named by the inspection's short name. modifyToolSettings uses it to find the
   * inspection instance stored in the profile, rather than the throwaway instance made here.
   */
  private static final Key<GoUnhandledErrorResultInspection> INSPECTION_KEY = Key.create(new GoUnhandledErrorResultInspection().getShortName());

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.exclude.from.unhandled.inspection.name");
  }

  public GoExcludeFromUnhandledInspectionQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable("is null when called from inspection") Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Three steps: cast to a call, take its callee reference, then resolve it to a named signature
    // owner. A failure at any step, such as a call through a value that resolves to nothing,
    // leaves the profile untouched.
    GoCallExpr callExpr = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    GoReferenceExpression ref = callExpr != null ? GoPsiUtil.getCallReference(callExpr) : null;
    GoNamedSignatureOwner signatureOwner = ref != null ? ObjectUtils.tryCast(ref.resolve(), GoNamedSignatureOwner.class) : null;
    if (signatureOwner == null) return;

    InspectionProfile profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
    // The profile hands its own copy of the inspection to the lambda. exclude receives both the
    // call and the resolved owner and records the exclusion there, so later inspection runs see
    // it.
    profile.modifyToolSettings(INSPECTION_KEY, startElement, inspection -> inspection.exclude(callExpr, signatureOwner));
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }
}
