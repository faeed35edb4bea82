// Stand-in for the host: a syntax tree node with children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits made through addChild, removeChild, removeRange and replaceChild relink the child list at
 * once, with no write-action check and no tree change events beyond one childrenChanged call to
 * the file's PsiManagerEx per added or removed node, unlike the platform, where AST changes run as
 * PSI model transactions that need a write action.
 */
public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private volatile PsiElement myWrapper;
  private int myCachedLength;
  private int myLengthStamp = -1;
  private String myCachedText;
  private int myTextStamp = -1;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  /** Children as they are now; lazily parsed elements build their children first. */
  TreeElement firstChild() {
    return myFirstChild;
  }

  TreeElement lastChild() {
    firstChild();
    return myLastChild;
  }

  @Override
  public TreeElement getFirstChildNode() {
    return firstChild();
  }

  @Override
  public TreeElement getLastChildNode() {
    return lastChild();
  }

  @Override
  public int getTextLength() {
    int stamp = stamp();
    if (myLengthStamp == stamp) return myCachedLength;
    int length = 0;
    for (TreeElement child = firstChild(); child != null; child = child.myNext) {
      length += child.getTextLength();
    }
    myCachedLength = length;
    myLengthStamp = stamp;
    return length;
  }

  @NotNull
  @Override
  public CharSequence getChars() {
    return getText();
  }

  @NotNull
  @Override
  public String getText() {
    int stamp = stamp();
    String text = myCachedText;
    if (text != null && myTextStamp == stamp) return text;
    StringBuilder sb = new StringBuilder(getTextLength());
    appendText(sb);
    text = sb.toString();
    myCachedText = text;
    myTextStamp = stamp;
    return text;
  }

  /** Appends the text of the leaves below, walking the tree without recursion. */
  void appendText(@NotNull StringBuilder sb) {
    TreeElement e = firstChild();
    if (e == null) return;
    while (e != this) {
      if (e instanceof CompositeElement && !(e instanceof LazyParseableElement && !((LazyParseableElement)e).isParsed())) {
        TreeElement first = ((CompositeElement)e).firstChild();
        if (first != null) {
          e = first;
          continue;
        }
      }
      else {
        sb.append(e.getChars());
      }
      // Climb until a next sibling is found.
      while (e != this && e.myNext == null) e = e.myParent;
      if (e != this) e = e.myNext;
    }
  }

  @Override
  public TreeElement findLeafElementAt(int offset) {
    TreeElement e = this;
    while (e instanceof CompositeElement) {
      TreeElement child = ((CompositeElement)e).firstChild();
      TreeElement found = null;
      for (; child != null; child = child.myNext) {
        int length = child.getTextLength();
        if (offset < length) {
          found = child;
          break;
        }
        offset -= length;
      }
      if (found == null) return null;
      e = found;
    }
    return e;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = firstChild(); child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type) {
    return findChildByType(type, null);
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    for (TreeElement child = anchor == null ? firstChild() : (TreeElement)anchor; child != null; child = child.myNext) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  // Changing the tree

  /** Links a detached chain of siblings (already parented to nothing) as the children; used when building trees. */
  void rawSetChildren(@Nullable TreeElement first) {
    myFirstChild = first;
    TreeElement last = null;
    for (TreeElement e = first; e != null; e = e.myNext) {
      e.myParent = this;
      last = e;
    }
    myLastChild = last;
  }

  /** Appends a detached node as the last child; used when building trees. */
  public void rawAddChild(@NotNull TreeElement child) {
    child.myParent = this;
    child.myPrev = myLastChild;
    child.myNext = null;
    if (myLastChild == null) myFirstChild = child;
    else myLastChild.myNext = child;
    myLastChild = child;
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    TreeElement node = (TreeElement)child;
    TreeElement anchor = (TreeElement)anchorBefore;
    if (anchor != null && anchor.myParent != this) throw new IllegalArgumentException("Anchor " + anchor + " is not a child of " + this);
    firstChild();
    if (node.myParent != null) {
      CodeEditUtil.textChanged(node.getContainingFile(), node.getStartOffset(), -node.getTextLength());
      node.myParent.unlink(node);
    }
    node.myInvalid = false;
    node.myParent = this;
    if (anchor == null) {
      node.myPrev = myLastChild;
      node.myNext = null;
      if (myLastChild == null) myFirstChild = node;
      else myLastChild.myNext = node;
      myLastChild = node;
    }
    else {
      node.myNext = anchor;
      node.myPrev = anchor.myPrev;
      if (anchor.myPrev == null) myFirstChild = node;
      else anchor.myPrev.myNext = node;
      anchor.myPrev = node;
    }
    changed();
    CodeEditUtil.textChanged(getContainingFile(), node.getStartOffset(), node.getTextLength());
    notifyChanged();
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    addChild(ASTFactory.leaf(leafType, leafText), anchorBefore);
  }

  private void unlink(@NotNull TreeElement node) {
    firstChild();
    if (node.myPrev == null) myFirstChild = node.myNext;
    else node.myPrev.myNext = node.myNext;
    if (node.myNext == null) myLastChild = node.myPrev;
    else node.myNext.myPrev = node.myPrev;
    node.myParent = null;
    node.myNext = null;
    node.myPrev = null;
    changed();
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    TreeElement node = (TreeElement)child;
    if (node.myParent != this) throw new IllegalArgumentException(child + " is not a child of " + this);
    CodeEditUtil.textChanged(getContainingFile(), node.getStartOffset(), -node.getTextLength());
    unlink(node);
    node.myInvalid = true;
    notifyChanged();
  }

  /** Reports a change of this node's children to the PSI manager of its file. */
  private void notifyChanged() {
    PsiFile file = getContainingFile();
    PsiManager manager = file == null ? null : file.getManager();
    PsiElement psi = getPsi();
    if (manager instanceof PsiManagerEx && psi != null) ((PsiManagerEx)manager).childrenChanged(file, psi);
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    List<ASTNode> nodes = new ArrayList<>();
    for (ASTNode n = firstNodeToRemove; n != null && n != firstNodeToKeep; n = n.getTreeNext()) nodes.add(n);
    for (ASTNode n : nodes) removeChild(n);
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    if (oldChild == newChild) return;
    addChild(newChild, oldChild);
    removeChild(oldChild);
  }

  @NotNull
  @Override
  public Object clone() {
    CompositeElement clone = (CompositeElement)super.clone();
    // An unparsed element is cloned with its text only.
    TreeElement first = this instanceof LazyParseableElement && !((LazyParseableElement)this).isParsed() ? null : firstChild();
    clone.myFirstChild = null;
    clone.myLastChild = null;
    for (TreeElement child = first; child != null; child = child.myNext) {
      clone.rawAddChild((TreeElement)child.clone());
    }
    return clone;
  }

  @Override
  void clearCaches() {
    myWrapper = null;
    myLengthStamp = -1;
    myTextStamp = -1;
    myCachedText = null;
  }

  // PSI

  @Override
  public PsiElement getPsi() {
    if (this instanceof PsiElement) return (PsiElement)this;
    PsiElement wrapper = myWrapper;
    if (wrapper != null) return wrapper;
    synchronized (this) {
      if (myWrapper == null) myWrapper = createPsiNoLock();
      return myWrapper;
    }
  }

  /** Makes the PSI of this node through the parser definition of its language. */
  @NotNull
  protected PsiElement createPsiNoLock() {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    if (definition != null) return definition.createElement(this);
    return new ASTWrapperPsiElement(this);
  }

  /** Lets a PSI class made by the code itself become this node's PSI. */
  public void setPsi(@NotNull PsiElement psi) {
    myWrapper = psi;
  }
}
