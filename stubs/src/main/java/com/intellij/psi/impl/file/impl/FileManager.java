// Stand-in for the host: keeps the view providers and PSI directories of a project's files.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileManager {
  private final PsiManager myManager;
  private final Map<VirtualFile, FileViewProvider> myProviders = new ConcurrentHashMap<>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new ConcurrentHashMap<>();

  public FileManager(@NotNull PsiManager manager) {
    myManager = manager;
  }

  @NotNull
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile file, boolean eventSystemEnabled) {
    return new SingleRootFileViewProvider(myManager, file, eventSystemEnabled);
  }

  /** The provider of a file; made anew when the file changed on disk since it was read. */
  @Nullable
  public FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    FileViewProvider provider = myProviders.get(file);
    if (provider != null && provider.getModificationStamp() != file.getModificationStamp()) {
      if (myProviders.remove(file, provider)) invalidate(provider);
      provider = null;
    }
    if (provider == null) {
      provider = myProviders.computeIfAbsent(file, f -> createFileViewProvider(f, true));
    }
    return provider;
  }

  /** The provider made for the file so far, if it is still current; never makes one. */
  @Nullable
  public FileViewProvider findCachedViewProvider(@NotNull VirtualFile file) {
    FileViewProvider provider = myProviders.get(file);
    return provider != null && provider.getModificationStamp() == file.getModificationStamp() ? provider : null;
  }

  /** Forgets the file's provider, so its PSI is built again from the current text. */
  public void dropViewProvider(@NotNull VirtualFile file) {
    FileViewProvider provider = myProviders.remove(file);
    if (provider != null) invalidate(provider);
  }

  private static void invalidate(@NotNull FileViewProvider provider) {
    if (provider instanceof SingleRootFileViewProvider) ((SingleRootFileViewProvider)provider).markInvalidated();
    PsiModificationTracker.MODIFICATION_COUNT.incModificationCount();
  }

  /** Parses anew, in place, the PSI of the providers whose text no longer matches the file's document. */
  public void reparseChangedViewProviders() {
    for (Map.Entry<VirtualFile, FileViewProvider> entry : myProviders.entrySet()) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(entry.getKey());
      if (document != null && !entry.getValue().getContents().toString().contentEquals(document.getText())) {
        reparse(entry.getKey(), document.getText());
      }
    }
  }

  /**
   * Parses the file's PSI anew from the text in place: the same PSI file stays valid with a new tree (the old tree's
   * elements are invalid). A provider whose PSI can't be parsed in place is forgotten instead.
   */
  public void reparse(@NotNull VirtualFile file, @NotNull CharSequence text) {
    FileViewProvider provider = myProviders.get(file);
    PsiFile psi = provider == null ? null : provider.getPsi(provider.getBaseLanguage());
    if (provider instanceof SingleRootFileViewProvider && psi instanceof PsiFileImpl) {
      ((PsiFileImpl)psi).reparse(text);
      CodeEditUtil.forgetChangedPlaces(psi);
      PsiModificationTracker.MODIFICATION_COUNT.incModificationCount();
    }
    else {
      dropViewProvider(file);
    }
  }

  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  @Nullable
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isDirectory() || !file.isValid()) return null;
    return myDirectories.computeIfAbsent(file, f -> new PsiDirectoryImpl(myManager, f));
  }
}
