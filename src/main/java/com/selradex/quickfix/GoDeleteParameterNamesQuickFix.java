/*
 * Offers to strip every parameter name from a Go function or method signature, leaving only the
 * types. isAvailable shows the fix only when the signature has named parameter definitions. invoke
 * reads the current parameters through the change-signature builder, blanks each name, and runs
 * the resulting refactoring on the event-dispatch thread.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeleteParameterNamesQuickFix extends LocalQuickFixOnPsiElement {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.delete.parameter.names.name");
  }
  
  /**
   * The method element is stored by the base class and handed back as the element argument of
   * isAvailable and invoke.
   */
  public GoDeleteParameterNamesQuickFix(@NotNull GoNamedSignatureOwner method) {
    super(method);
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
    return getText();
  }
  
  /**
   * Returning false keeps the platform from wrapping invoke in a write action, so the
   * change-signature run inside invoke can proceed on the event thread via invokeAndWait.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
  
  @NotNull
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }
  
  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement element, @NotNull PsiElement __) {
    GoNamedSignatureOwner method = ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    // With no parameter definitions there are no names to remove, so the fix is hidden.
    return signature != null && !signature.getParameters().getDefinitionList().isEmpty();
  }
  
  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement element,
                     @NotNull PsiElement __) {
    GoNamedSignatureOwner method = ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    if (signature == null) {
      return;
    }
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    // An empty name marks each parameter as unnamed, so the rebuilt signature keeps only the
    // types.
    parameters.forEach(parameter -> parameter.setName(""));
    // reuseTypes(false) makes the builder produce the parameter types afresh instead of reusing
    // the existing type elements.
    GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).withParameters(parameters).reuseTypes(false);
    ApplicationManager.getApplication().invokeAndWait(refactoring::run);
  }
}
