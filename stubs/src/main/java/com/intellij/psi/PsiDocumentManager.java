// Stand-in for the host: links documents to the PSI files built from them. A commit makes the PSI of
// a document be built again from the document's text.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> INSTANCES = new WeakHashMap<>();

  private final Project myProject;

  protected PsiDocumentManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiDocumentManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, PsiDocumentManager::new);
    }
  }

  @Nullable
  public PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null || !file.isValid()) return null;
    commitDocument(document);
    return PsiManager.getInstance(myProject).findFile(file);
  }

  @Nullable
  public Document getDocument(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    return FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  /** Makes the PSI of the document's file match the document's text, building it anew when they differ. */
  public void commitDocument(@NotNull Document document) {
    if (!isUncommited(document)) return;
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file != null) PsiManagerEx.getInstanceEx(myProject).getFileManager().dropViewProvider(file);
  }

  public void commitAllDocuments() {
    PsiManagerEx.getInstanceEx(myProject).getFileManager().dropChangedViewProviders();
  }

  /** Whether the document's text differs from the text of its file's PSI. */
  public boolean isUncommited(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null) return false;
    FileViewProvider provider = PsiManagerEx.getInstanceEx(myProject).getFileManager().findCachedViewProvider(file);
    return provider != null && !provider.getContents().toString().contentEquals(document.getText());
  }

  public void performForCommittedDocument(@NotNull Document document, @NotNull Runnable action) {
    commitDocument(document);
    action.run();
  }

  /** Postponed formatting is not kept here, so there is nothing to do. */
  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {
  }

  /** Builds the PSI of the files anew from their text. */
  public void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    for (VirtualFile file : files) {
      PsiManagerEx.getInstanceEx(myProject).getFileManager().dropViewProvider(file);
    }
  }
}
