/*
 * Field declaration node: gives its anonymous field definition if any, the list of named field
 * definitions, the declared type and an optional tag, with the tag's text read through
 * GoPsiImplUtil. Each getter looks up children of its class, so absent parts give null or an empty
 * list. Go visitors get visitFieldDeclaration; others go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFieldDeclarationImpl extends GoCompositeElementImpl implements GoFieldDeclaration {
  public GoFieldDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFieldDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoAnonymousFieldDefinition getAnonymousFieldDefinition() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoAnonymousFieldDefinition.class);
  }

  @NotNull
  @Override
  public List<GoFieldDefinition> getFieldDefinitionList() {
    // Several names share one type here: a, b int gives two field definitions and a single GoType.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoFieldDefinition.class);
  }

  @Nullable
  @Override
  public GoTag getTag() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoTag.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public String getTagText() {
    // getTag returns the tag node itself; this returns its text, or null.
    return GoPsiImplUtil.getTagText(this);
  }
}
