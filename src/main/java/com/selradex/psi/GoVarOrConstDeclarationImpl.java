/*
 * Edits var and const declarations in the PSI tree. deleteSpec removes one spec with its trailing
 * comments and semicolon, or removes the whole declaration when it holds only that spec. addSpec
 * inserts a new spec before an anchor inside parentheses; if the declaration is not parenthesized,
 * it first rewrites it into parenthesized form and then calls itself again. The concrete subtype
 * decides whether var or const factories are used.
 */
package com.selradex.psi;

import com.selradex.GoTypes;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoStubbedElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoVarOrConstDeclarationImpl<
  Spec extends GoVarOrConstSpec,
  S extends EmptyStub<?>
> extends GoStubbedElementImpl<S> implements GoVarOrConstDeclaration<Spec> {
  public GoVarOrConstDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public GoVarOrConstDeclarationImpl(@NotNull S stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void deleteSpec(@NotNull Spec specToDelete) {
    List<Spec> specs = getSpecList();
    int index = specs.indexOf(specToDelete);
    // The spec must be one of this declaration's own specs.
    assert index >= 0;

    // Deleting the only spec would leave an empty declaration, so its physical comments go and the
    // whole declaration is deleted instead.
    if (specs.size() == 1) {
      for (PsiComment comment : GoDocumentationProvider.getCommentsForElement(specToDelete)) {
        if (comment.isPhysical()) {
          comment.delete();
        }
      }

      delete();
    }
    else {
      GoDocumentationProvider.getAfterComments(specToDelete).stream().filter(PsiElement::isPhysical).forEach(PsiElement::delete);

      // A following semicolon is removed with the spec so none is left dangling: deleting a from
      // `var (a = 1; b = 2)` also removes the `;`.
      PsiElement nextVisibleLeaf = PsiTreeUtil.nextVisibleLeaf(specToDelete);
      if (nextVisibleLeaf != null && nextVisibleLeaf.getNode().getElementType() == GoTypes.SEMICOLON) {
        deleteChildRange(specToDelete, nextVisibleLeaf);
      }
      else {
        specToDelete.delete();
      }
    }
  }

  @NotNull
  @Override
  public Spec addSpec(@NotNull String name, @Nullable String type, @Nullable String value, @Nullable GoVarOrConstSpec specAnchor) {
    Project project = getProject();
    PsiElement rParen = getRparen();

    // With no right parenthesis, e.g. `var x = 1`, the declaration is replaced by one built from
    // the text `(x = 1)`, or `()` if it has no specs. The call then repeats on that replacement,
    // which now has a right parenthesis.
    if (rParen == null) {
      Spec item = ContainerUtil.getFirstItem(getSpecList());
      String text = "(" + (item != null ? item.getText() : "") + ")";
      GoVarOrConstDeclaration<? extends GoVarOrConstSpec> newDeclaration = isVar()
                                                                           ? GoElementFactory.createVarDeclaration(project, text)
                                                                           : GoElementFactory.createConstDeclaration(project, text);
      GoVarOrConstDeclaration<Spec> declaration = (GoVarOrConstDeclaration<Spec>)replace(newDeclaration);
      // The old anchor left the tree together with the replaced declaration, so a given anchor is
      // mapped to the first spec of the new declaration. A null anchor stays null, so the spec is
      // added before the parenthesis.
      Spec anchor = specAnchor != null ? ContainerUtil.getFirstItem(declaration.getSpecList()) : null;
      GoVarOrConstSpec spec = declaration.addSpec(name, type, value, anchor);
      return (Spec)spec;
    }
    else {
      // Without an anchor the spec goes just before the closing parenthesis. A newline is added
      // first unless one already precedes the anchor, and another follows the new spec, so each
      // spec sits on its own line.
      PsiElement anchor = ObjectUtils.notNull(specAnchor, rParen);
      if (!hasNewLineBefore(anchor)) {
        addBefore(GoElementFactory.createNewLine(project), anchor);
      }
      GoVarOrConstSpec newSpec = isVar()
                   ? GoElementFactory.createVarSpec(project, name, type, value)
                   : GoElementFactory.createConstSpec(project, name, type, value);
      Spec spec = (Spec)addBefore(newSpec, anchor);
      addAfter(GoElementFactory.createNewLine(project), spec);
      return spec;
    }
  }

  private boolean isVar() {
    return this instanceof GoVarDeclaration;
  }

  /**
   * Walks back over adjacent whitespace siblings, returning true at the first one containing a
   * newline and false on reaching any other element or the start.
   */
  private static boolean hasNewLineBefore(@NotNull PsiElement anchor) {
    PsiElement prevSibling = anchor.getPrevSibling();
    while (prevSibling instanceof PsiWhiteSpace) {
      if (prevSibling.textContains('\n')) return true;
      prevSibling = prevSibling.getPrevSibling();
    }
    return false;
  }
}
