// Stand-in for the host: FileDocumentManager, the documents of files (one per file, saved back on request).
package com.intellij.openapi.fileEditor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A document holds the file's text with "\n" line breaks; it is written back by saveDocument and read again by a refresh. */
public class FileDocumentManager {
  private static final Logger LOG = Logger.getInstance(FileDocumentManager.class);
  private static final Key<VirtualFile> FILE_KEY = Key.create("FileDocumentManager.file");
  private static final Key<Long> SAVED_STAMP_KEY = Key.create("FileDocumentManager.savedStamp");
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  private final Map<VirtualFile, Document> myDocuments = new WeakHashMap<>();

  public static @NotNull FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** The document of a text file, read on first use; null for a directory, a binary or an unreadable file. */
  public @Nullable Document getDocument(@NotNull VirtualFile file) {
    synchronized (myDocuments) {
      Document document = myDocuments.get(file);
      if (document != null) return document;
    }
    if (file.isDirectory() || !file.isValid()) return null;
    String text = loadText(file);
    if (text == null) return null;
    DocumentImpl document = new DocumentImpl(text, file.isWritable());
    document.putUserData(FILE_KEY, file);
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    EditorFactory.getInstance().listenTo(document);
    synchronized (myDocuments) {
      Document old = myDocuments.putIfAbsent(file, document);
      return old != null ? old : document;
    }
  }

  /** The file's text with "\n" line breaks; null for a binary or an unreadable file. */
  private static @Nullable String loadText(@NotNull VirtualFile file) {
    FileType fileType = file.getFileType();
    // A file of no known type is text when it holds no zero byte.
    if (fileType.isBinary() && fileType != FileTypes.UNKNOWN) return null;
    try {
      byte[] bytes = file.contentsToByteArray();
      if (fileType == FileTypes.UNKNOWN) {
        for (byte b : bytes) {
          if (b == 0) return null;
        }
      }
      String charset = fileType.getCharset(file, bytes);
      String text = new String(bytes, charset != null ? Charset.forName(charset) : file.getCharset());
      return text.replace("\r\n", "\n").replace('\r', '\n');
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + file.getPath(), e);
      return null;
    }
  }

  /**
   * Reads again the documents of the file (with recursive, of the files under it; with no file, of all files) that hold
   * no unsaved change and whose file has other text on the disk now, as a refresh does; each on the event thread under
   * the write lock.
   */
  public void reloadChangedFiles(@Nullable VirtualFile root, boolean recursive) {
    Map<VirtualFile, Document> documents;
    synchronized (myDocuments) {
      documents = new HashMap<>(myDocuments);
    }
    String under = root == null ? "" : root.getPath() + "/";
    documents.forEach((file, document) -> {
      if (root != null && !file.equals(root) && !(recursive && file.getPath().startsWith(under))) return;
      if (!file.isValid() || !document.isWritable() || isDocumentUnsaved(document)) return;
      String text = loadText(file);
      if (text == null || text.contentEquals(document.getText())) return;
      ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
        if (isDocumentUnsaved(document)) return;
        document.setText(text);
        document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
      }));
    });
  }

  public @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    synchronized (myDocuments) {
      return myDocuments.get(file);
    }
  }

  public @Nullable VirtualFile getFile(@NotNull Document document) {
    return document.getUserData(FILE_KEY);
  }

  public boolean isDocumentUnsaved(@NotNull Document document) {
    Long saved = document.getUserData(SAVED_STAMP_KEY);
    return saved != null && saved != document.getModificationStamp();
  }

  public boolean isFileModified(@NotNull VirtualFile file) {
    Document document = getCachedDocument(file);
    return document != null && isDocumentUnsaved(document);
  }

  /** Writes the document to its file under the write lock, as the host writes files, so never amid another thread's PSI changes. */
  public void saveDocument(@NotNull Document document) {
    VirtualFile file = getFile(document);
    ApplicationManager.getApplication().runWriteAction(() -> {
      if (file == null || !file.isValid() || !isDocumentUnsaved(document)) return;
      try {
        file.setBinaryContent(document.getText().getBytes(file.getCharset()));
        document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
      }
      catch (IOException e) {
        LOG.warn("Cannot save " + file.getPath(), e);
      }
    });
  }

  public void saveAllDocuments() {
    Document[] documents;
    synchronized (myDocuments) {
      // The documents of files deleted meanwhile are dropped unsaved.
      myDocuments.keySet().removeIf(file -> !file.isValid());
      documents = myDocuments.values().toArray(new Document[0]);
    }
    for (Document document : documents) saveDocument(document);
  }
}
