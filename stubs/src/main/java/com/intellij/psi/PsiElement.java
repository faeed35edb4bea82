// Stand-in for the host: an element of the program structure tree. The defaults work through the
// element's syntax node; elements without a node override them.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull
  default Project getProject() {
    PsiManager manager = getManager();
    if (manager == null) throw new PsiInvalidElementAccessException(this, "Element is not in a project");
    return manager.getProject();
  }

  @NotNull
  default Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  default PsiManager getManager() {
    ASTNode node = getNode();
    if (node instanceof TreeElement) return ((TreeElement)node).getManager();
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  /** The children that are composite nodes; leaves (tokens) are left out. */
  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof com.intellij.psi.impl.source.tree.CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode child = getNode().getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode next = getNode().getTreeNext();
    return next == null ? null : next.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode prev = getNode().getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  default PsiFile getContainingFile() {
    ASTNode node = getNode();
    if (node instanceof TreeElement) return ((TreeElement)node).getContainingFile();
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getStartOffsetInParent() {
    return getNode().getStartOffsetInParent();
  }

  @NotNull
  default TextRange getTextRangeInParent() {
    int start = getStartOffsetInParent();
    return new TextRange(start, start + getTextLength());
  }

  default int getTextLength() {
    return getNode().getTextLength();
  }

  @Nullable
  default PsiElement findElementAt(int offset) {
    ASTNode leaf = getNode().findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  @Nullable
  default PsiReference findReferenceAt(int offset) {
    for (PsiElement e = findElementAt(offset); e != null; e = e.getParent()) {
      int start = e.getTextRange().getStartOffset() - getTextRange().getStartOffset();
      for (PsiReference ref : e.getReferences()) {
        TextRange range = ref.getRangeInElement();
        if (range.getStartOffset() + start <= offset && offset <= range.getEndOffset() + start) return ref;
      }
      if (e == this) break;
    }
    return null;
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default String getText() {
    return getNode().getText();
  }

  default PsiElement getOriginalElement() {
    return this;
  }

  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  default boolean textMatches(@NotNull PsiElement element) {
    return getText().equals(element.getText());
  }

  default boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      child.accept(visitor);
    }
  }

  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  default PsiElement add(@NotNull PsiElement element) {
    return addBefore(element, null);
  }

  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    PsiElement before = anchor == null ? getFirstChild() : anchor.getNextSibling();
    return addBefore(element, before);
  }

  default PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) {
    PsiElement result = null;
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      PsiElement added = addBefore(e, anchor);
      if (result == null) result = added;
      if (e == last) break;
    }
    return result;
  }

  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement before = anchor == null ? getFirstChild() : anchor.getNextSibling();
    return addRangeBefore(first, last, before);
  }

  default void delete() {
    ASTNode node = getNode();
    ASTNode parent = node.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot delete the root " + this);
    parent.removeChild(node);
  }

  default void deleteChildRange(PsiElement first, PsiElement last) {
    ASTNode stop = last.getNode().getTreeNext();
    getNode().removeRange(first.getNode(), stop);
  }

  default PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode node = getNode();
    ASTNode parent = node.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot replace the root " + this);
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(node, copy);
    putUserData(SmartPointerManager.REPLACED_BY, copy.getPsi());
    return copy.getPsi();
  }

  default boolean isValid() {
    ASTNode node = getNode();
    if (node instanceof TreeElement) return ((TreeElement)node).isValid();
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }

  default boolean isWritable() {
    // Always true in this stub, even for an element of a read-only file, which the platform
    // reports as not writable.
    return true;
  }

  @Nullable
  default PsiReference getReference() {
    return null;
  }

  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                      @NotNull ResolveState state,
                                      @Nullable PsiElement lastParent,
                                      @NotNull PsiElement place) {
    return true;
  }

  @Nullable
  default PsiElement getContext() {
    return getParent();
  }

  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file != this && file.isPhysical();
  }

  @NotNull
  default GlobalSearchScope getResolveScope() {
    // Always the whole project with its libraries here, while the platform narrows the scope to
    // what the element's module or library can see.
    return GlobalSearchScope.allScope(getProject());
  }

  /** The project's files for an element in them (code in the SDK or a library cannot refer to it), else the resolve scope. */
  @NotNull
  default SearchScope getUseScope() {
    PsiFile file = getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    GlobalSearchScope projectFiles = ProjectScope.getContentScope(getProject());
    return virtualFile != null && projectFiles.contains(virtualFile) ? projectFiles : getResolveScope();
  }

  default ASTNode getNode() {
    // Null unless overridden, whereas the platform declares this without a body; most defaults
    // above call getNode() directly and throw NullPointerException on an element that has no node.
    return null;
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  default Icon getIcon(int flags) {
    return null;
  }
}
