// Stand-in for the host: the PSI manager of one project.
package com.intellij.psi.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.impl.file.impl.FileManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManagerEx extends PsiManager {
  private static final Map<Project, PsiManagerEx> INSTANCES = new WeakHashMap<>();

  private final Project myProject;
  private final FileManager myFileManager;
  private final List<PsiTreeChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final PsiModificationTracker myModificationTracker = () -> PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();

  protected PsiManagerEx(@NotNull Project project) {
    myProject = project;
    myFileManager = new FileManager(this);
  }

  @NotNull
  public static PsiManagerEx getInstanceEx(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, PsiManagerEx::new);
    }
  }

  @NotNull
  public FileManager getFileManager() {
    return myFileManager;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Nullable
  @Override
  public PsiFile findFile(@NotNull VirtualFile file) {
    return myFileManager.findFile(file);
  }

  @Nullable
  @Override
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    return myFileManager.findDirectory(file);
  }

  @Override
  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    return element1 != null && element2 != null && (element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1));
  }

  @Override
  public boolean isInProject(@NotNull PsiElement element) {
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile()
                                           : element instanceof PsiDirectory ? ((PsiDirectory)element).getVirtualFile() : null;
    String basePath = myProject.getBasePath();
    // This stub counts an element as in the project only when its file's path starts with the
    // project's base path, whereas the host asks the project's file index whether the file is in
    // the project's content.
    return virtualFile != null && basePath != null && virtualFile.getPath().startsWith(basePath);
  }

  @NotNull
  @Override
  public PsiModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  @Override
  public void dropPsiCaches() {
    PsiModificationTracker.MODIFICATION_COUNT.incModificationCount();
  }

  /**
   * Tells the file, the tree change preprocessors and the listeners that children of the parent changed; the change is
   * written to the file's document.
   */
  public void childrenChanged(@NotNull PsiFile file, @NotNull PsiElement parent) {
    file.subtreeChanged();
    PsiDocumentManager.getInstance(myProject).psiChanged(file);
    PsiTreeChangeEventImpl event = new PsiTreeChangeEventImpl(file, parent, null, null, null);
    for (PsiTreeChangePreprocessor preprocessor : new ExtensionPointName<PsiTreeChangePreprocessor>(PsiTreeChangePreprocessor.EP.getName()).getExtensionList()) {
      preprocessor.treeChanged(event);
    }
    for (PsiTreeChangeListener listener : myListeners) {
      listener.childrenChanged(event);
    }
  }

  @Override
  public void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener, @NotNull Disposable parentDisposable) {
    // This stub ignores parentDisposable, so the listener stays registered for the manager's
    // lifetime, whereas the host removes it when that disposable is disposed.
    myListeners.add(listener);
  }
}
