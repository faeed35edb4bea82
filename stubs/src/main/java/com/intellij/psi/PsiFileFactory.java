// Stand-in for the host: makes PSI files from text, parsed with the registered parser definition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactory {
  private final PsiManagerEx myManager;

  private PsiFileFactory(@NotNull Project project) {
    myManager = PsiManagerEx.getInstanceEx(project);
  }

  @NotNull
  public static PsiFileFactory getInstance(@NotNull Project project) {
    // A new factory on each call here, while the platform keeps one per project.
    return new PsiFileFactory(project);
  }

  @Nullable
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText(name, language, text, false, true);
  }

  @Nullable
  public PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText("foo.bar", language, text);
  }

  @Nullable
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                    boolean eventSystemEnabled, boolean markAsCopy) {
    return create(new LightVirtualFile(name, language, text), eventSystemEnabled);
  }

  @Nullable
  private PsiFile create(@NotNull LightVirtualFile file, boolean eventSystemEnabled) {
    FileViewProvider provider = myManager.getFileManager().createFileViewProvider(file, eventSystemEnabled);
    PsiFile psi = provider.getPsi(provider.getBaseLanguage());
    return psi;
  }
}
