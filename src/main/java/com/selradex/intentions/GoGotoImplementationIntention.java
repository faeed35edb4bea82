/*
 * An intention that fires the IDE action registered as GotoImplementation on Go type specs and
 * interface method specs. GoGotoIntentionBase supplies the dispatch, shortcut and sized icon,
 * while this class gives the action id, texts and the implemented icon.
 */
package com.selradex.intentions;

import com.selradex.go.GoInheritorsSearch;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodSpec;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoGotoImplementationIntention extends GoGotoIntentionBase {
  @Override
  @Nls
  @NotNull
  public String getText() {
    return GoBundle.message("go.intention.go.to.implementation.text");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return GoBundle.message("go.intention.go.to.implementation.name");
  }

  @NotNull
  @Override
  String getMethodName() {
    return "GotoImplementation";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Hidden whenever the inheritor gutter marker is enabled. Otherwise it accepts an element
    // whose parent is a GoSpecType (the base check) or a GoMethodSpec.
    return !LineMarkerSettings.getSettings().isEnabled(new GoInheritorsSearch.GoInheritorMarkerProvider()) &&
           (super.isAvailable(project, editor, element) || element.getParent() instanceof GoMethodSpec);
  }

  @NotNull
  @Override
  protected Icon getIcon() {
    return GoInheritorsSearch.IMPLEMENTED_ICON;
  }
}
