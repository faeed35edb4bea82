/*
 * An intention that fires the IDE action registered as GotoSuperMethod on Go type specs and method
 * declarations. It is offered only while the super-method gutter marker is disabled, and
 * GoGotoIntentionBase handles dispatch, shortcut and icon sizing.
 */
package com.selradex.intentions;

import com.selradex.go.GoGotoSuperHandler;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodDeclaration;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoGotoSuperIntention extends GoGotoIntentionBase {
  @Override
  @Nls
  @NotNull
  public String getText() {
    return GoBundle.message("go.intention.go.to.super.text");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return GoBundle.message("go.intention.go.to.super.name");
  }

  @NotNull
  @Override
  public String getMethodName() {
    return "GotoSuperMethod";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // An enabled gutter marker keeps the intention hidden.
    if (LineMarkerSettings.getSettings().isEnabled(new GoGotoSuperHandler.GoSuperMarkerProvider())) {
      return false;
    }
    // Accepts the base class's type-spec case or an element whose parent is a GoMethodDeclaration.
    return super.isAvailable(project, editor, element) || element.getParent() instanceof GoMethodDeclaration;
  }

  @NotNull
  @Override
  protected Icon getIcon() {
    return GoGotoSuperHandler.GO_TO_SUPER_ICON;
  }
}
