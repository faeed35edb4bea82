package com.selradex.template.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.IncorrectOperationException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves "$x" to its declaration. As in text/template, a variable is seen from its declaration
 * to the {{end}} of the control structure that declares it (or to the end of the template), and
 * the body of a define or block action is a template of its own.
 */
public class GoTemplateVariableReference extends PsiReferenceBase<GoTemplateVariableExpr> {
  public GoTemplateVariableReference(@NotNull GoTemplateVariableExpr element) {
    super(element);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    return processDeclarations(myElement, myElement.getText(), new LinkedHashMap<>());
  }

  @Override
  public Object @NotNull [] getVariants() {
    Map<String, GoTemplateVarDefinition> visible = new LinkedHashMap<>();
    processDeclarations(myElement, null, visible);
    return visible.values().toArray();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    PsiElement variable = GoTemplateElementFactory.createVariableFromText(myElement.getProject(), newElementName);
    myElement.getNode().replaceChild(myElement.getNode().getFirstChildNode(), variable.getNode());
    return myElement;
  }

  /**
   * Walks back from the element through earlier siblings and up through parents. Returns the
   * definition named name; with a null name collects every visible definition, nearest first.
   */
  @Nullable
  private static GoTemplateVarDefinition processDeclarations(@NotNull PsiElement element,
                                                             @Nullable String name,
                                                             @NotNull Map<String, GoTemplateVarDefinition> visible) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      for (PsiElement sibling = current.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
        GoTemplateVarDeclaration declaration = sibling instanceof GoTemplateVarDeclaration
                                               ? (GoTemplateVarDeclaration)sibling
                                               : sibling instanceof GoTemplatePipelineStatement
                                                 ? ((GoTemplatePipelineStatement)sibling).findDeclaration()
                                                 : null;
        if (declaration == null) continue;
        for (GoTemplateVarDefinition definition : declaration.getVarDefinitionList()) {
          if (name != null && name.equals(definition.getName())) return definition;
          visible.putIfAbsent(definition.getName(), definition);
        }
      }
      PsiElement parent = current.getParent();
      if (parent instanceof GoTemplateDefineStatement || parent instanceof GoTemplateBlockStatement) {
        // the name and pipeline of a block still see the outer variables, its body does not
        if (current instanceof GoTemplateStatementList) return null;
      }
      current = parent;
    }
    return null;
  }
}
