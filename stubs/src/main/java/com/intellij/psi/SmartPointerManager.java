// Stand-in for the host: makes smart pointers. A pointer keeps the element while it is valid, follows it to
// the element of the same class that replaced it; after the file is parsed anew it finds the element of the
// same class at the same place, moved with the edits of the file's document (if it had one when the pointer was made),
// or the one that ends there when an edit replaced the element's start.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartPointerManager {
  /** On a replaced element: the element that took its place. */
  static final Key<PsiElement> REPLACED_BY = Key.create("SmartPointerManager.REPLACED_BY");

  private final Project myProject;

  private SmartPointerManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static SmartPointerManager getInstance(@NotNull Project project) {
    return new SmartPointerManager(project);
  }

  @NotNull
  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  @NotNull
  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return new Pointer<>(myProject, element);
  }

  private static final class Pointer<E extends PsiElement> implements SmartPsiElementPointer<E> {
    private final Project myProject;
    private E myElement;
    private final Class<?> myClass;
    private final VirtualFile myFile;
    private final TextRange myRange;
    private final RangeMarker myMarker;

    Pointer(@NotNull Project project, @NotNull E element) {
      myProject = project;
      myElement = element;
      myClass = element.getClass();
      PsiFile file = element.getContainingFile();
      myFile = file == null ? null : file.getViewProvider().getVirtualFile();
      myRange = file == null || element instanceof PsiFile ? null : element.getTextRange();
      Document document = myRange == null || myFile == null ? null : FileDocumentManager.getInstance().getCachedDocument(myFile);
      myMarker = document == null ? null : document.createRangeMarker(myRange.getStartOffset(), myRange.getEndOffset());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public E getElement() {
      E element = myElement;
      while (element != null && !element.isValid() && myClass.isInstance(element.getUserData(REPLACED_BY))) {
        element = (E)element.getUserData(REPLACED_BY);
        myElement = element;
      }
      if (element != null && element.isValid()) return element;
      if (myFile == null || !myFile.isValid()) return null;
      PsiFile file = PsiManager.getInstance(myProject).findFile(myFile);
      if (file == null) return null;
      if (myRange == null) return myClass.isInstance(file) ? (E)file : null;
      TextRange place = myMarker != null && myMarker.isValid() ? new TextRange(myMarker.getStartOffset(), myMarker.getEndOffset()) : myRange;
      for (PsiElement e = file.findElementAt(place.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
        TextRange range = e.getTextRange();
        if (range.getEndOffset() > place.getEndOffset()) break;
        if (range.getEndOffset() == place.getEndOffset() && myClass.isInstance(e)) {
          myElement = (E)e;
          return myElement;
        }
      }
      return null;
    }

    @Nullable
    @Override
    public PsiFile getContainingFile() {
      E element = getElement();
      return element == null ? null : element.getContainingFile();
    }

    @NotNull
    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myFile;
    }
  }
}
