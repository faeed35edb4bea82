/*
 * Rewrites the path of a Go import spec by forwarding the edit to the manipulator registered for
 * its string literal, and reports the literal's value range as the editable content.
 */
package com.selradex.psi.impl.manipulator;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class GoImportSpecManipulator extends AbstractElementManipulator<GoImportSpec> {
  @Override
  public GoImportSpec handleContentChange(@NotNull GoImportSpec importSpec, @NotNull TextRange range, String newContent)
    throws IncorrectOperationException {
    GoStringLiteral literal = importSpec.getStringLiteral();
    ElementManipulator<GoStringLiteral> manipulator = ElementManipulators.getNotNullManipulator(literal);
    // The incoming range is relative to the import spec, so the literal's offset inside the spec
    // is subtracted. For example, a literal at offset 7 with range 8..12 becomes 1..5 within the
    // literal.
    TextRange relativeRange = TextRange.from(range.getStartOffset() - literal.getStartOffsetInParent(), range.getLength());
    manipulator.handleContentChange(literal, relativeRange, newContent);
    return (GoImportSpec)importSpec.replace(importSpec);
  }

  @NotNull
  @Override
  public TextRange getRangeInElement(@NotNull GoImportSpec element) {
    return ElementManipulators.getValueTextRange(element.getStringLiteral());
  }
}
