/*
 * Removes a pointer star by replacing a Go pointer type node with the type it points to. For
 * example, *Foo becomes Foo.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeletePointerQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.delete.name", GoBundle.message("go.terms.pointer"));
  }
  
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }
  
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    GoPointerType pointerType = ObjectUtils.tryCast(descriptor.getStartElement(), GoPointerType.class);
    if (pointerType == null || !pointerType.isValid()) return;
    // The pointed-to type can be missing in incomplete code, such as a lone star; in that case
    // nothing is replaced.
    GoType type = pointerType.getType();
    if (type != null && type.isValid()) {
      pointerType.replace(type);
    }
  }
}
