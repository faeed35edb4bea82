// Stand-in for the host: the common part of syntax tree nodes (links, offsets, text, user data).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * copyElement here leaves the copy a bare root with no parent, its manager kept only in
 * myManagerHint, whereas the platform's copy is placed under a dummy holder file.
 */
public abstract class TreeElement implements ASTNode, Cloneable {
  /** Bumped on every change of any tree; cached offsets and lengths carry the stamp they were computed at. */
  static volatile int ourModCount;

  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private int myOffsetInParent;
  private int myOffsetStamp = -1;
  /** Set on the root of a subtree taken out of its tree. */
  boolean myInvalid;
  /** The manager of the tree this detached subtree was copied from. */
  PsiManager myManagerHint;
  private Map<Key<?>, Object> myUserData;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  static void changed() {
    ourModCount++;
    PsiModificationTracker.MODIFICATION_COUNT.incModificationCount();
  }

  static int stamp() {
    return ourModCount;
  }

  @NotNull
  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public int getStartOffsetInParent() {
    CompositeElement parent = myParent;
    if (parent == null) return 0;
    int stamp = ourModCount;
    if (myOffsetStamp == stamp) return myOffsetInParent;
    int offset = 0;
    for (TreeElement child = parent.firstChild(); child != null; child = child.myNext) {
      child.myOffsetInParent = offset;
      child.myOffsetStamp = stamp;
      if (child == this) break;
      offset += child.getTextLength();
    }
    return myOffsetInParent;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) {
      offset += e.getStartOffsetInParent();
    }
    return offset;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @NotNull
  @Override
  public String getText() {
    return getChars().toString();
  }

  @Override
  public boolean textContains(char c) {
    CharSequence chars = getChars();
    for (int i = 0; i < chars.length(); i++) {
      if (chars.charAt(i) == c) return true;
    }
    return false;
  }

  @NotNull
  public TreeElement getRoot() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e;
  }

  public boolean isValid() {
    for (TreeElement e = this; e != null; e = e.myParent) {
      if (e.myInvalid) return false;
    }
    return true;
  }

  @Nullable
  public PsiFile getContainingFile() {
    TreeElement root = getRoot();
    if (root instanceof FileElement) {
      PsiElement psi = root.getPsi();
      if (psi instanceof PsiFile) return (PsiFile)psi;
    }
    return null;
  }

  public PsiManager getManager() {
    PsiFile file = getContainingFile();
    if (file != null) return file.getManager();
    return getRoot().myManagerHint;
  }

  @Override
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    PsiElement psi = getPsi();
    if (psi != null && !clazz.isInstance(psi)) {
      throw new AssertionError("PSI of " + this + " is " + psi.getClass() + ", not " + clazz);
    }
    return clazz.cast(psi);
  }

  @NotNull
  @Override
  public Object clone() {
    TreeElement clone;
    try {
      clone = (TreeElement)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    clone.myParent = null;
    clone.myNext = null;
    clone.myPrev = null;
    clone.myOffsetStamp = -1;
    clone.myInvalid = false;
    clone.myUserData = null;
    clone.clearCaches();
    return clone;
  }

  @NotNull
  @Override
  public ASTNode copyElement() {
    TreeElement copy = (TreeElement)clone();
    copy.myManagerHint = getManager();
    return copy;
  }

  /** Drops what the clone must not share with its original. */
  void clearCaches() {
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(@NotNull Key<T> key) {
    synchronized (this) {
      return myUserData == null ? null : (T)myUserData.get(key);
    }
  }

  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    synchronized (this) {
      if (myUserData == null) myUserData = new HashMap<>();
      if (value == null) myUserData.remove(key);
      else myUserData.put(key, value);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
