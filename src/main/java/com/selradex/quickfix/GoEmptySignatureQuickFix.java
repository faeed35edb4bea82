/*
 * Replaces a function declaration's signature with one the element factory builds from empty text.
 * Both the menu text and the family name come from one bundle key.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEmptySignatureQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.empty.signature.name");
  }

  public GoEmptySignatureQuickFix(@NotNull GoFunctionDeclaration functionDeclaration) {
    super(functionDeclaration);
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable("is null when called from inspection") Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Any step can come back null: a start element that is not a function declaration, or one with
    // no signature. Either case ends the fix without changes.
    GoFunctionDeclaration function = ObjectUtils.tryCast(startElement, GoFunctionDeclaration.class);
    GoSignature signature = function != null ? function.getSignature() : null;
    if (signature == null) return;
    // replace swaps the whole signature node in one step, so no earlier parameter or result is
    // kept.
    signature.replace(GoElementFactory.createFunctionSignatureFromText(project, ""));
  }
}
