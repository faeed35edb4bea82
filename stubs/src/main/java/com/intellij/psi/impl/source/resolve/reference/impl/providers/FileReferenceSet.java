// Stand-in for the host: splits a '/'-separated path written inside an element into one file reference
// per segment; each segment resolves among the children of what the one before resolved to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a path written inside an element from an offset in it and, on first use, cuts it at each
 * '/' into one FileReference per segment, each with a range shifted by that offset. For "a/b" at
 * offset 1 this gives "a" at 1 to 2 and "b" at 3 to 4. The set resolves to whatever the last
 * segment resolves to.
 */
public class FileReferenceSet {
  public static final Condition<PsiFileSystemItem> DIRECTORY_FILTER = item -> item instanceof PsiDirectory;

  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;
  private Collection<PsiFileSystemItem> myDefaultContexts;

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  @NotNull
  public String getPathString() {
    return myPathString;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public boolean isAbsolutePathReference() {
    return myPathString.startsWith("/");
  }

  /** One reference per segment; a leading '/' of an absolute path starts no segment. */
  public FileReference @NotNull [] getAllReferences() {
    FileReference[] references = myReferences;
    if (references == null) {
      List<FileReference> list = new ArrayList<>();
      int start = isAbsolutePathReference() ? 1 : 0;
      int index = 0;
      while (true) {
        int end = myPathString.indexOf('/', start);
        if (end < 0) end = myPathString.length();
        String text = myPathString.substring(start, end);
        FileReference reference = createFileReference(new TextRange(myStartInElement + start, myStartInElement + end), index++, text);
        if (reference != null) list.add(reference);
        if (end >= myPathString.length()) break;
        start = end + 1;
      }
      references = list.toArray(new FileReference[0]);
      myReferences = references;
    }
    return references;
  }

  @Nullable
  public FileReference getReference(int index) {
    FileReference[] references = getAllReferences();
    return index >= 0 && index < references.length ? references[index] : null;
  }

  @Nullable
  public FileReference getLastReference() {
    FileReference[] references = getAllReferences();
    return references.length == 0 ? null : references[references.length - 1];
  }

  @Nullable
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  /** What the last segment resolves to. */
  @Nullable
  public PsiFileSystemItem resolve() {
    FileReference reference = getLastReference();
    return reference == null ? null : reference.resolve();
  }

  /** Where the first segment is looked up; cached. */
  @NotNull
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    Collection<PsiFileSystemItem> contexts = myDefaultContexts;
    if (contexts == null) {
      // An absolute path starts here at the topmost parent of the file in the virtual file system,
      // while the platform class takes its roots from its file reference helpers.
      contexts = isAbsolutePathReference() ? computeRootContexts() : computeDefaultContexts();
      myDefaultContexts = contexts;
    }
    return contexts;
  }

  /** The directory of the file that holds the element. */
  @NotNull
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return Collections.emptyList();
    PsiDirectory directory = file.getOriginalFile().getContainingDirectory();
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  @NotNull
  private Collection<PsiFileSystemItem> computeRootContexts() {
    PsiFile file = myElement.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return Collections.emptyList();
    VirtualFile root = virtualFile;
    while (root.getParent() != null) root = root.getParent();
    PsiDirectory directory = PsiManager.getInstance(myElement.getProject()).findDirectory(root);
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  /** Which items completion offers; all of them unless a subclass says otherwise. */
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> true;
  }

  public boolean supportsExtendedCompletion() {
    return true;
  }

  public boolean couldBeConvertedTo(boolean relative) {
    return true;
  }
}
