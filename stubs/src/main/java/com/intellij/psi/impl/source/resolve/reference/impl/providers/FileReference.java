// Stand-in for the host: a reference from one segment of a path to a file or directory.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One segment of a path, resolved in the items getContexts supplies: the set's default contexts
 * for segment 0, otherwise whatever the previous segment resolved to, so a path resolves link by
 * link along the set. multiResolve keeps its results until the global PSI modification count
 * moves. resolve gives an item only when exactly one result came out, and completion lists the
 * children of the contexts.
 */
public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;
  private ResolveResult[] myCachedResults;
  private long myCachedStamp = -1;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public int getIndex() {
    return myIndex;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  @NotNull
  public FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myFileReferenceSet.getElement();
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    return myRange;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myText;
  }

  public boolean isLast() {
    return myIndex == myFileReferenceSet.getAllReferences().length - 1;
  }

  public boolean isAbsolutePathReference() {
    return myIndex == 0 && myFileReferenceSet.isAbsolutePathReference();
  }

  /** Where this segment is looked up: the set's contexts for the first one, else what the previous one resolves to. */
  @NotNull
  public Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.getDefaultContexts();
    FileReference previous = myFileReferenceSet.getReference(myIndex - 1);
    if (previous == null) return new ArrayList<>();
    Set<PsiFileSystemItem> result = new LinkedHashSet<>();
    for (ResolveResult r : previous.multiResolve(false)) {
      if (r.getElement() instanceof PsiFileSystemItem) result.add((PsiFileSystemItem)r.getElement());
    }
    return result;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    long stamp = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    ResolveResult[] results = myCachedResults;
    if (results == null || myCachedStamp != stamp) {
      PsiFile file = getElement().getContainingFile();
      results = file == null ? ResolveResult.EMPTY_ARRAY : innerResolve(myFileReferenceSet.isCaseSensitive(), file);
      myCachedResults = results;
      myCachedStamp = stamp;
    }
    return results;
  }

  /** Looks the segment up in each context: "." is the context, ".." its parent, a name a child of it. */
  protected ResolveResult @NotNull [] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    PsiManager manager = containingFile.getManager();
    List<ResolveResult> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      PsiFileSystemItem found = null;
      if (myText.isEmpty() || ".".equals(myText)) {
        found = context;
      }
      else if ("..".equals(myText)) {
        found = context.getParent();
      }
      else if (context.isDirectory()) {
        VirtualFile directory = context.getVirtualFile();
        VirtualFile child = directory == null ? null : findChild(directory, caseSensitive);
        if (child != null) found = child.isDirectory() ? manager.findDirectory(child) : manager.findFile(child);
      }
      if (found != null) result.add(new PsiElementResolveResult(found));
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Nullable
  private VirtualFile findChild(@NotNull VirtualFile directory, boolean caseSensitive) {
    if (caseSensitive) return directory.findChild(myText);
    for (VirtualFile child : directory.getChildren()) {
      if (child.getName().equalsIgnoreCase(myText)) return child;
    }
    return null;
  }

  /** The single item this segment resolves to, or null. */
  @Nullable
  @Override
  public PsiFileSystemItem resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 && results[0].getElement() instanceof PsiFileSystemItem ? (PsiFileSystemItem)results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (!(element instanceof PsiFileSystemItem)) return false;
    for (ResolveResult result : multiResolve(false)) {
      if (getElement().getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  /** The children of the contexts that the set's completion filter lets through. */
  @Override
  public Object @NotNull [] getVariants() {
    Condition<PsiFileSystemItem> filter = myFileReferenceSet.getReferenceCompletionFilter();
    List<Object> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (!(context instanceof PsiDirectory)) continue;
      PsiDirectory directory = (PsiDirectory)context;
      for (PsiDirectory child : directory.getSubdirectories()) {
        if (filter.value(child)) result.add(createLookupItem(child));
      }
      for (PsiFile child : directory.getFiles()) {
        if (filter.value(child)) result.add(createLookupItem(child));
      }
    }
    return result.toArray();
  }

  protected Object createLookupItem(PsiElement candidate) {
    return candidate;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return rename(newElementName);
  }

  /** Writes the new name over this segment's range through the element's manipulator. */
  protected PsiElement rename(String name) throws IncorrectOperationException {
    PsiElement element = getElement();
    ElementManipulator<PsiElement> manipulator = ElementManipulators.getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("No manipulator for " + element.getClass());
    return manipulator.handleContentChange(element, getRangeInElement(), name);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding always throws in this stub, whereas the platform's FileReference rewrites the path
    // so that it points at the given element.
    throw new IncorrectOperationException("Binding a path segment to " + element + " is not supported");
  }

  /** No fixes are offered for a path that does not resolve. */
  public LocalQuickFix @NotNull [] getQuickFixes() {
    return LocalQuickFix.EMPTY_ARRAY;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myText + ", " + myRange + ")";
  }
}
