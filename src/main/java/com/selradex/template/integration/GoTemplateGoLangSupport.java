/*
 * Tells the Go support which files may hold references to Go code. A file qualifies when any of
 * its view provider's languages is the Go template language. The fixed set of file types that can
 * hold such references is the Go template type plus the standard HTML type.
 */
package com.selradex.template.integration;

import com.selradex.psi.GoLangSupport;
import com.selradex.template.GoTemplateLanguage;
import com.selradex.template.file.GoTemplateFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplateGoLangSupport implements GoLangSupport {
  @Override
  public boolean mayHaveReferencesToGo(@Nullable PsiFile psiFile) {
    return psiFile != null && psiFile.getViewProvider().getLanguages().contains(GoTemplateLanguage.INSTANCE);
  }

  /**
   * Holder interface: its field is implicitly static final and is built only when the set is first
   * requested, so the file type manager is not queried during class loading.
   */
  private interface Lazy {
    Set<FileType> fileTypesWithGoReferences = ContainerUtil.newHashSet(GoTemplateFileType.INSTANCE,
                                                                       FileTypeManager.getInstance().getStdFileType("HTML"));
  }

  @NotNull
  @Override
  public Set<FileType> getFileTypesWithReferencesToGo() {
    return Lazy.fileTypesWithGoReferences;
  }
}
