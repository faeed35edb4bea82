// Stand-in for the host: the base of PSI files; the tree is parsed from the view provider's text when first needed.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileImpl extends PsiElementBase implements PsiFile, Cloneable {
  private IElementType myElementType;
  protected IElementType myContentElementType;
  protected PsiFile myOriginalFile;
  private final FileViewProvider myViewProvider;
  private volatile FileElement myTreeElement;
  private volatile boolean myInvalidated;
  /** The count of this file's PSI changes. */
  private volatile long myModificationCount;

  protected PsiFileImpl(@NotNull IElementType elementType, IElementType contentElementType, @NotNull FileViewProvider provider) {
    this(provider);
    init(elementType, contentElementType);
  }

  protected PsiFileImpl(@NotNull FileViewProvider fileViewProvider) {
    myViewProvider = fileViewProvider;
  }

  /** Sets the type of the root node and the type that parses the contents. */
  public void init(@NotNull IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
    myContentElementType = contentElementType;
  }

  @NotNull
  public FileElement calcTreeElement() {
    FileElement tree = myTreeElement;
    if (tree != null) return tree;
    synchronized (this) {
      if (myTreeElement == null) {
        FileElement element = new FileElement(myElementType, getViewProvider().getContents());
        if (myContentElementType != null) element.setContentElementType(myContentElementType);
        element.setPsi(this);
        myTreeElement = element;
      }
      return myTreeElement;
    }
  }

  @Override
  public ASTNode getNode() {
    return calcTreeElement();
  }

  @NotNull
  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public PsiManager getManager() {
    return getViewProvider().getManager();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return myContentElementType != null ? myContentElementType.getLanguage() : getViewProvider().getBaseLanguage();
  }

  @Nullable
  @Override
  public VirtualFile getVirtualFile() {
    return getViewProvider().isPhysical() ? getViewProvider().getVirtualFile() : null;
  }

  @NotNull
  @Override
  public String getName() {
    return getViewProvider().getVirtualFile().getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    throw new UnsupportedOperationException("Renaming files is not supported");
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Nullable
  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile file = getViewProvider().getVirtualFile();
    VirtualFile parent = file.getParent();
    return parent == null || !getViewProvider().isPhysical() ? null : getManager().findDirectory(parent);
  }

  @Nullable
  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @NotNull
  @Override
  public PsiFile getOriginalFile() {
    return myOriginalFile == null ? this : myOriginalFile;
  }

  /** Marks this file as a copy of the original (as completion's copy of a file is). */
  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }

  /** The stamp of the text it was read from, grown by each change of its PSI since. */
  @Override
  public long getModificationStamp() {
    return getViewProvider().getModificationStamp() + myModificationCount;
  }

  @Override
  public boolean isPhysical() {
    return getViewProvider().isPhysical();
  }

  @Override
  public boolean isValid() {
    if (myInvalidated) return false;
    return !getViewProvider().isPhysical() || getViewProvider().getVirtualFile().isValid();
  }

  /** Builds the tree anew from the text, keeping this file; the elements of the old tree are no longer valid. */
  public void reparse(@NotNull CharSequence text) {
    ((SingleRootFileViewProvider)getViewProvider()).setContents(text);
    synchronized (this) {
      if (myTreeElement != null) myTreeElement.markInvalid();
      myTreeElement = null;
    }
    subtreeChanged();
  }

  /** Called when the file's text was read again and a new PSI replaces this one. */
  public void markInvalidated() {
    myInvalidated = true;
    FileElement tree = myTreeElement;
    if (tree != null) tree.markInvalid();
  }

  @Override
  public String getText() {
    return calcTreeElement().getText();
  }

  @Override
  public int getTextLength() {
    return calcTreeElement().getTextLength();
  }

  @Override
  public int getTextOffset() {
    return 0;
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  /** Every child, tokens included. */
  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = calcTreeElement().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** The first child (tokens included) of the given class. */
  @Nullable
  protected <T> T findChildByClass(@NotNull Class<T> aClass) {
    for (ASTNode child = calcTreeElement().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      PsiElement psi = child.getPsi();
      if (aClass.isInstance(psi)) return aClass.cast(psi);
    }
    return null;
  }

  @Override
  public PsiElement getNextSibling() {
    return null;
  }

  @Override
  public PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public void subtreeChanged() {
    myModificationCount++;
    clearCaches();
  }

  /** Forgets what subclasses computed from the tree. */
  public void clearCaches() {
  }

  @Override
  public PsiElement copy() {
    return clone();
  }

  @Override
  protected PsiFileImpl clone() {
    return cloneImpl((FileElement)calcTreeElement().clone());
  }

  @NotNull
  protected PsiFileImpl cloneImpl(@NotNull FileElement treeElementClone) {
    PsiFileImpl clone;
    try {
      clone = (PsiFileImpl)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    clone.myTreeElement = treeElementClone;
    treeElementClone.setPsi(clone);
    clone.myOriginalFile = getOriginalFile();
    return clone;
  }

  /** The file's stub tree; always null, since this host works from the parsed tree (see StubIndex). */
  @Nullable
  public com.intellij.psi.stubs.StubElement getStub() {
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
