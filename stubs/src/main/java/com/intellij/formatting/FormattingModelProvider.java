// Stand-in for the host: makes the formatting model of a file from its root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class FormattingModelProvider {
  private FormattingModelProvider() {
  }

  public static @NotNull FormattingModel createFormattingModelForPsiFile(@NotNull PsiFile file, @NotNull Block rootBlock,
                                                                         @NotNull CodeStyleSettings settings) {
    return new PsiFileFormattingModel(file, rootBlock, settings);
  }

  /** The model of one file: its root block, the file and the settings it is formatted with. */
  public static final class PsiFileFormattingModel implements FormattingModel {
    private final PsiFile myFile;
    private final Block myRootBlock;
    private final CodeStyleSettings mySettings;

    PsiFileFormattingModel(@NotNull PsiFile file, @NotNull Block rootBlock, @NotNull CodeStyleSettings settings) {
      myFile = file;
      myRootBlock = rootBlock;
      mySettings = settings;
    }

    @Override
    public @NotNull Block getRootBlock() {
      return myRootBlock;
    }

    public @NotNull PsiFile getFile() {
      return myFile;
    }

    public @NotNull CodeStyleSettings getSettings() {
      return mySettings;
    }
  }
}
