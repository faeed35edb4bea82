/*
 * Offers a change-signature refactoring for the function or method whose signature encloses the
 * caret. It is offered when GoChangeSignatureBuilder.reusesTypes reports true for that signature.
 * isAvailable and invoke locate the signature the same way. invoke builds the refactoring with
 * reuseTypes(false) and schedules it for later instead of running it inside the intention call.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExpandSignatureTypesIntention extends GoBaseIntentionAction {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.expand.signature.types.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false because invoke changes no code directly; the edit happens in the refactoring
    // scheduled through invokeLater.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is reported as the element that must be writable.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The search is strict, so it skips the element itself, and it stops at a GoBlock. A caret
    // inside a function body therefore finds no owner and gets null.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    // A null owner yields a null signature rather than an exception.
    GoSignature signature = ObjectUtils.doIfNotNull(method, m -> m.getSignature());

    // The inherited availability check runs last, only after a reusing signature has been found.
    return signature != null && GoChangeSignatureBuilder.reusesTypes(signature) && super.isAvailable(project, editor, element);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, m -> m.getSignature());

    // The same conditions as isAvailable are checked again, and if they fail invoke does nothing.
    if (signature != null && GoChangeSignatureBuilder.reusesTypes(signature)) {

      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).reuseTypes(false);

      // Deferred with invokeLater, so the refactoring runs after this call returns and outside any
      // write action of the intention.
      ApplicationManager.getApplication().invokeLater(refactoring::run);
    }
  }
}
