/*
 * Quick fix that gives a function or method declaration a body when it has none. invoke checks
 * that the start element is such a declaration and that getBlock returns null, then appends a
 * block built by the element factory as the declaration's last child. The same bundle message
 * serves as both the family name and the displayed text.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddFunctionBlockQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @NotNull
  @Nls
  static String getQuickFixName() {
    return GoBundle.message("go.fix.add.function.block.name");
  }

  public GoAddFunctionBlockQuickFix(PsiElement element) {
    super(element);
  }

  @NotNull
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public @NotNull String getText() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Any other start element is ignored, and so is a declaration that already has a block, so
    // running the fix twice still adds only one body.
    if (startElement instanceof GoFunctionOrMethodDeclaration) {
      GoBlock block = ((GoFunctionOrMethodDeclaration)startElement).getBlock();
      if (block == null) {
        startElement.add(GoElementFactory.createBlock(project));
      }
    }
  }
}
