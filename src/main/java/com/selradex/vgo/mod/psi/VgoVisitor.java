/*
 * Visitor over this language's PSI nodes. Each node kind has its own visit method, and every one
 * of them ends in visitElement by default, so a subclass overrides only the kinds it handles.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.NotNull;

public class VgoVisitor extends PsiElementVisitor {

  public void visitExcludeDirective(@NotNull VgoExcludeDirective o) {
    visitPsiElement(o);
  }

  public void visitGoVersionDirective(@NotNull VgoGoVersionDirective o) {
    visitPsiElement(o);
  }

  /**
   * Module directives go through visitPsiNameIdentifierOwner rather than visitPsiElement, so
   * overriding that method catches this named node.
   */
  public void visitModuleDirective(@NotNull VgoModuleDirective o) {
    visitPsiNameIdentifierOwner(o);
  }

  public void visitModuleSpec(@NotNull VgoModuleSpec o) {
    visitPsiElement(o);
  }

  public void visitReplaceDirective(@NotNull VgoReplaceDirective o) {
    visitPsiElement(o);
  }

  public void visitReplacement(@NotNull VgoReplacement o) {
    visitPsiElement(o);
  }

  public void visitRequireDirective(@NotNull VgoRequireDirective o) {
    visitPsiElement(o);
  }

  public void visitRetractDirective(@NotNull VgoRetractDirective o) {
    visitPsiElement(o);
  }

  public void visitRetractSpec(@NotNull VgoRetractSpec o) {
    visitPsiElement(o);
  }

  public void visitVersionRange(@NotNull VgoVersionRange o) {
    visitPsiElement(o);
  }

  public void visitPsiNameIdentifierOwner(@NotNull PsiNameIdentifierOwner o) {
    visitElement(o);
  }

  /**
   * Shared fallback for all node kinds except the module directive. Overriding it reaches each of
   * them at once.
   */
  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }

}
