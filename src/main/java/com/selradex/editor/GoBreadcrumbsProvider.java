/*
 * Supplies breadcrumb entries for Go files: acceptElement picks which PSI elements become crumbs,
 * namely type specs, function literals, and named elements that are top-level declarations,
 * variable or constant definitions, or fields. getElementInfo builds each label from the structure
 * view's presentable text, prefixing method names with their receiver type and function literals
 * started by a go statement with "go ".
 */
package com.selradex.editor;

import com.selradex.GoLanguage;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.tree.GoStructureViewFactory;
import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;

import org.jetbrains.annotations.NotNull;

public class GoBreadcrumbsProvider implements BreadcrumbsProvider {
  private static final Language[] ourLanguages = new Language[]{GoLanguage.INSTANCE};

  @Override
  public Language[] getLanguages() {
    return ourLanguages;
  }

  @Override
  public boolean acceptElement(@NotNull PsiElement e) {
    // Since && binds tighter than ||, the named-element check applies only to the third
    // alternative.
    return e instanceof GoTypeSpec ||
           e instanceof GoFunctionLit ||
           e instanceof GoNamedElement && (e instanceof GoTopLevelDeclaration || e instanceof GoVarOrConstDefinition || GoPsiImplUtil.isFieldDefinition(e));
  }

  @NotNull
  @Override
  public String getElementInfo(@NotNull PsiElement e) {
    String text = new GoStructureViewFactory.Element(e).getPresentableText();
    if (e instanceof GoMethodDeclaration) {
      GoType receiverType = ((GoMethodDeclaration)e).getReceiverType();
      // For a receiver written as *Server the label becomes "*Server." followed by the method
      // text; without a receiver type the plain text is used.
      if (receiverType != null) return receiverType.getText() + "." + text;
    }
    if (e instanceof GoFunctionLit) {
      PsiElement parent = e.getParent();
      if (parent instanceof GoCallExpr) {
        PsiElement grandpa = parent.getParent();
        // Only when the call expression directly containing the literal is itself a direct child
        // of a go statement.
        if (grandpa instanceof GoGoStatement) return "go " + StringUtil.notNullize(text);
      }
    }
    // The method is declared not-null, so missing presentable text becomes an empty string.
    return StringUtil.notNullize(text);
  }
}
