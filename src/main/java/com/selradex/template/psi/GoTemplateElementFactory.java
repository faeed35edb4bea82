/*
 * Builds single identifier or variable tokens by parsing a tiny throwaway template, such as
 * "{{.name}}", and searching its tree depth-first for the first token of the wanted type. The
 * token is accepted only if its text equals the name exactly; otherwise
 * IncorrectOperationException is thrown and nothing is returned.
 */
package com.selradex.template.psi;

import com.selradex.template.GoTemplateLanguage;
import com.selradex.template.GoTemplateTypes;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Makes template tokens for rename: each is parsed from a small template and taken from its tree.
 */
public final class GoTemplateElementFactory {
  private GoTemplateElementFactory() {
  }

  /**
   * The identifier of ".name".
   */
  @NotNull
  public static PsiElement createIdentifierFromText(@NotNull Project project, @NotNull String name) {
    return createToken(project, "{{." + name + "}}", GoTemplateTypes.IDENTIFIER, name);
  }

  /**
   * A variable token; the '$' is added when the name lacks it.
   */
  @NotNull
  public static PsiElement createVariableFromText(@NotNull Project project, @NotNull String name) {
    // Example: "x" and "$x" both become "$x", parsed from "{{$x}}".
    String variable = name.startsWith("$") ? name : "$" + name;
    return createToken(project, "{{" + variable + "}}", GoTemplateTypes.VARIABLE, variable);
  }

  @NotNull
  private static PsiElement createToken(@NotNull Project project, @NotNull String text, @NotNull IElementType type, @NotNull String name) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.gotmpl", GoTemplateLanguage.INSTANCE, text);
    ASTNode token = file != null ? find(file.getNode(), type) : null;
    // If the name lexes into more than one token, the first token found is shorter than the name,
    // so the comparison fails.
    if (token == null || !token.getText().equals(name)) {
      throw new IncorrectOperationException("Not a valid name: " + name);
    }
    return token.getPsi();
  }

  /**
   * Pre-order search: returns the first node of the type in document order, or null.
   */
  private static ASTNode find(@NotNull ASTNode node, @NotNull IElementType type) {
    if (node.getElementType() == type) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }
}
