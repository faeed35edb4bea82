/*
 * Lets the editor indent anywhere except inside a raw string token whose parent is a
 * GoStringLiteral. Such a token may be indented only when the range lies fully within the
 * literal's value text range.
 */
package com.selradex.formatter;

import com.selradex.GoTypes;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.editor.IndentStrategy;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoIndentStrategy implements IndentStrategy {
  @Override
  public boolean canIndent(int indentationStartOffset, int indentationEndOffset, @NotNull PsiElement element) {
    return element.getNode().getElementType() != GoTypes.RAW_STRING ||
           !(element.getParent() instanceof GoStringLiteral) ||
           ElementManipulators.getValueTextRange(element.getParent())
             .shiftRight(element.getParent().getTextRange().getStartOffset())
             .containsRange(indentationStartOffset, indentationEndOffset);
  }
}
