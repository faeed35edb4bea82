/*
 * Builds chooser entries for named Go elements, each labelled with the project tree's presentation
 * text and the element's visibility-aware icon. Each entry reports a node for its nearest
 * enclosing Go type as its parent, so the chooser can group members under that type.
 */
package com.selradex.intentions.generate.constructor;

import com.selradex.GoIcons;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.tree.GoTreeStructureProvider;
import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class GoMemberChooserNode extends PsiElementMemberChooserObject implements ClassMember {
  public GoMemberChooserNode(@NotNull GoNamedElement element) {
    super(element, GoTreeStructureProvider.GoElementNode.calcPresentation(element).getPresentationText(), element.getIcon(Iconable.ICON_FLAG_VISIBILITY));
  }

  private GoMemberChooserNode(@NotNull GoType parent) {
    super(parent, parent.getPresentationText(), GoIcons.TYPE);
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    GoType parentType = PsiTreeUtil.getParentOfType(getPsiElement(), GoType.class);
    if (parentType == null) throw new IllegalStateException("Member must have named or unnamed Go type as a parent");
    // The enclosing type spec is preferred, and the bare type is the fallback for unnamed types; a
    // member with no enclosing type is treated as a broken invariant.
    GoTypeSpec parentTypeSpec = PsiTreeUtil.getParentOfType(parentType, GoTypeSpec.class);
    return parentTypeSpec != null ? new GoMemberChooserNode(parentTypeSpec) : new GoMemberChooserNode(parentType);
  }
}
