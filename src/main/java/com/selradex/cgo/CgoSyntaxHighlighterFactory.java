/*
 * Highlights cgo text by borrowing the syntax table of the IDE's C++ file type when one is found,
 * and falls back to plain-text highlighting otherwise.
 */
package com.selradex.cgo;

import com.intellij.ide.highlighter.custom.CustomFileHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.fileTypes.impl.AbstractFileType;
import com.intellij.openapi.fileTypes.impl.CustomSyntaxTableFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CgoSyntaxHighlighterFactory extends SyntaxHighlighterFactory {

  @NotNull
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
    // Looks up the file type registered under the name C++; the project and file arguments play no
    // part in the choice.
    FileType cppFileType = FileTypeManager.getInstance().findFileTypeByName("C++");
    if (cppFileType instanceof AbstractFileType) {
      return new CustomFileHighlighter(((CustomSyntaxTableFileType)cppFileType).getSyntaxTable());
    }
    // Reached when no C++ type is registered or it is not an AbstractFileType.
    return new PlainSyntaxHighlighter();
  }
}
