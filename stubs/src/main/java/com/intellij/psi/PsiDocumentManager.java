// Stand-in for the host: links documents to the PSI files built from them. A commit parses the PSI
// file of a document again from the document's text, in place.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> INSTANCES = new WeakHashMap<>();
  private static final Key<PsiFile> FRAGMENT_KEY = Key.create("PsiDocumentManager.fragment");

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

  /** The file's document; a code fragment's own PSI follows it as it changes (the host commits it in place). */
  @Nullable
  public Document getDocument(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    if (file instanceof PsiCodeFragment && document != null && document.getUserData(FRAGMENT_KEY) == null) {
      document.putUserData(FRAGMENT_KEY, file);
      document.addDocumentListener(new DocumentListener() {
        @Override
        public void documentChanged(@NotNull DocumentEvent event) {
          ((PsiFileImpl)file).reparse(document.getText());
        }
      });
    }
    return document;
  }

  /** Makes the PSI of the document's file match the document's text, parsing it anew in place when they differ (the same file stays valid). */
  public void commitDocument(@NotNull Document document) {
    if (!isUncommited(document)) return;
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file != null) PsiManagerEx.getInstanceEx(myProject).getFileManager().reparse(file, document.getText());
  }

  /**
   * Writes a change of a project file's PSI into the file's document (the part that differs), as the host does after
   * each PSI change; a document with changes of its own not yet committed is left as it is.
   */
  public void psiChanged(@NotNull PsiFile file) {
    FileViewProvider provider = file.getViewProvider();
    VirtualFile virtualFile = provider.getVirtualFile();
    if (provider.getPsi(provider.getBaseLanguage()) != file || !(provider instanceof SingleRootFileViewProvider) ||
        PsiManagerEx.getInstanceEx(myProject).getFileManager().findCachedViewProvider(virtualFile) != provider) {
      return;
    }
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    if (document == null || !document.isWritable() || !provider.getContents().toString().contentEquals(document.getText())) return;
    String text = file.getText();
    String old = document.getText();
    int prefix = StringUtil.commonPrefixLength(text, old);
    int suffix = Math.min(StringUtil.commonSuffixLength(text, old), Math.min(text.length(), old.length()) - prefix);
    ((SingleRootFileViewProvider)provider).setContents(text);
    document.replaceString(prefix, old.length() - suffix, text.substring(prefix, text.length() - suffix));
  }

  public void commitAllDocuments() {
    PsiManagerEx.getInstanceEx(myProject).getFileManager().reparseChangedViewProviders();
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

  /** Does the postponed formatting of the PSI changes made so far to the document's file ({@link CodeEditUtil}). */
  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    FileViewProvider provider = file == null ? null : PsiManagerEx.getInstanceEx(myProject).getFileManager().findCachedViewProvider(file);
    PsiFile psiFile = provider == null ? null : provider.getPsi(provider.getBaseLanguage());
    if (psiFile != null) CodeEditUtil.doPostponedFormatting(psiFile);
  }

  /** Builds the PSI of the files anew from their text. */
  public void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    for (VirtualFile file : files) {
      PsiManagerEx.getInstanceEx(myProject).getFileManager().dropViewProvider(file);
    }
  }
}
