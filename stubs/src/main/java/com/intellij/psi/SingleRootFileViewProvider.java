// Stand-in for the host: the view provider of a file written in one language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleRootFileViewProvider implements FileViewProvider {
  /** Files larger than this get no code insight. */
  private static final long MAX_INTELLISENSE_FILE_SIZE = 2_500_000;

  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final boolean myPhysical;
  private final Language myLanguage;
  private CharSequence myContents;
  private long myStamp;
  private volatile PsiFile myPsi;
  private boolean myPsiComputed;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, eventSystemEnabled, languageOf(file));
  }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled,
                                    @NotNull Language language) {
    myManager = manager;
    myFile = file;
    myPhysical = eventSystemEnabled;
    myLanguage = language;
  }

  @NotNull
  private static Language languageOf(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile) {
      Language language = ((LightVirtualFile)file).getLanguage();
      if (language != null) return language;
    }
    FileType type = file.getFileType();
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : Language.ANY;
  }

  @NotNull
  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @NotNull
  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @NotNull
  @Override
  public synchronized CharSequence getContents() {
    if (myContents == null) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
      if (document != null) {
        // An open document may hold changes not yet saved; the PSI follows the document.
        myContents = document.getText();
      }
      else if (myFile instanceof LightVirtualFile) {
        myContents = ((LightVirtualFile)myFile).getContent();
      }
      else if (myFile.getFileType().isBinary()) {
        // The bytes of a binary file are not text; its PSI holds none.
        myContents = "";
      }
      else {
        try {
          myContents = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
          throw new IllegalStateException("Cannot read " + myFile.getPath(), e);
        }
      }
      myStamp = myFile.getModificationStamp();
    }
    return myContents;
  }

  /** The text of the PSI after a change of its own, which the host has written to the document as well. */
  public synchronized void setContents(@NotNull CharSequence text) {
    getContents();
    myContents = text;
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return myLanguage;
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    return Collections.singleton(myLanguage);
  }

  @Nullable
  @Override
  public PsiFile getPsi(@NotNull Language target) {
    if (target != myLanguage) return null;
    synchronized (this) {
      if (!myPsiComputed) {
        myPsiComputed = true;
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
        // A file whose language has no parser is seen as plain text.
        myPsi = definition != null ? definition.createFile(this) : new PsiPlainTextFileImpl(this);
      }
      return myPsi;
    }
  }

  /** Makes the given file the PSI of this provider instead of one created from the parser definition. */
  public synchronized void forceCachedPsi(@NotNull PsiFile psiFile) {
    myPsi = psiFile;
    myPsiComputed = true;
  }

  /** Marks the PSI built so far invalid, when this provider is replaced by one over newer text. */
  public synchronized void markInvalidated() {
    if (myPsi instanceof PsiFileImpl) ((PsiFileImpl)myPsi).markInvalidated();
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }

  @Override
  public long getModificationStamp() {
    getContents();
    return myStamp;
  }

  public static boolean isTooLargeForIntelligence(@NotNull VirtualFile file) {
    return fileSizeIsGreaterThan(file, MAX_INTELLISENSE_FILE_SIZE);
  }

  public static boolean fileSizeIsGreaterThan(@NotNull VirtualFile file, long maxBytes) {
    if (file instanceof LightVirtualFile) return ((LightVirtualFile)file).getContent().length() > maxBytes;
    return file.getLength() > maxBytes;
  }

  @Override
  public String toString() {
    return "SingleRootFileViewProvider{" + myFile.getName() + "}";
  }
}
