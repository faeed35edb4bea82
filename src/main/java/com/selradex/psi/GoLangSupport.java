package com.selradex.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Support of another language whose files refer to Go declarations (Go templates, for one), so
 * that Go resolve runs from those files too.
 */
public interface GoLangSupport {
  ExtensionPointName<GoLangSupport> EP_NAME = ExtensionPointName.create("com.selradex.langSupport");

  boolean mayHaveReferencesToGo(@Nullable PsiFile psiFile);

  @NotNull
  Set<FileType> getFileTypesWithReferencesToGo();

  final class Util {
    private Util() {
    }

    /**
     * True for Go files and for files that a registered support says may refer to Go.
     */
    public static boolean mayHaveReferencesToGo(@Nullable PsiFile file) {
      if (file == null) return false;
      if (file instanceof GoFile) return true;
      for (GoLangSupport support : EP_NAME.getExtensionList()) {
        if (support.mayHaveReferencesToGo(file)) return true;
      }
      return false;
    }
  }
}
