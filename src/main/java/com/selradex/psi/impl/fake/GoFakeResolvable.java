/*
 * Wraps an existing PSI element as a light GoResolvable whose identifier is a separately built
 * identifier element, named by a fixed placeholder unless a name is given. Children, parent,
 * containing file, AST node and writability are all taken from the wrapped element, so the fake
 * sits at that element's place in the tree while only its identifier differs.
 */
package com.selradex.psi.impl.fake;

import com.selradex.psi.GoResolvable;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.light.LightElement;

import org.jetbrains.annotations.NotNull;

public class GoFakeResolvable extends LightElement implements GoResolvable {
  private final PsiElement myElement;
  private final PsiElement myFakeIdentifier;

  public GoFakeResolvable(@NotNull PsiElement element) {
    // The one-argument form passes a fixed placeholder name to the two-argument constructor.
    this(element, "__fake__identifier__");
  }

  public GoFakeResolvable(@NotNull PsiElement element, @NotNull String name) {
    super(element.getManager(), element.getLanguage());
    myElement = element;
    // The identifier is built once, in the wrapped element's project, and getIdentifier hands back
    // this same instance on every call.
    myFakeIdentifier = GoElementFactory.createIdentifierFromText(element.getProject(), name);
  }

  @Override
  public @NotNull PsiElement getIdentifier() {
    return myFakeIdentifier;
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return myElement.getChildren();
  }

  @Override
  public PsiElement getParent() {
    return myElement.getParent();
  }

  @Override
  public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
    return myElement.getContainingFile();
  }

  @Override
  public ASTNode getNode() {
    // The AST node is the wrapped element's own node, not a node for this light element.
    return myElement.getNode();
  }

  @Override
  public boolean isWritable() {
    return myElement.isWritable();
  }

  @Override
  public String toString() {
    return "[fake GoResolvable] " + myElement;
  }
}
