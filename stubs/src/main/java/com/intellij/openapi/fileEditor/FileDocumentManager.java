// Stand-in for the host: FileDocumentManager, the documents of files (one per file, saved back on request).
package com.intellij.openapi.fileEditor;

import java.io.IOException;
import java.nio.charset.Charset;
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

/** A document holds the file's text with "\n" line breaks; it is written back by saveDocument. */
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
    FileType fileType = file.getFileType();
    // A file of no known type is text when it holds no zero byte.
    if (fileType.isBinary() && fileType != FileTypes.UNKNOWN) return null;
    String text;
    try {
      byte[] bytes = file.contentsToByteArray();
      if (fileType == FileTypes.UNKNOWN) {
        for (byte b : bytes) {
          if (b == 0) return null;
        }
      }
      String charset = fileType.getCharset(file, bytes);
      text = new String(bytes, charset != null ? Charset.forName(charset) : file.getCharset());
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + file.getPath(), e);
      return null;
    }
    DocumentImpl document = new DocumentImpl(text.replace("\r\n", "\n").replace('\r', '\n'), file.isWritable());
    document.putUserData(FILE_KEY, file);
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    EditorFactory.getInstance().listenTo(document);
    synchronized (myDocuments) {
      Document old = myDocuments.putIfAbsent(file, document);
      return old != null ? old : document;
    }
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
