/*
 * Edits part of a module spec by splicing the new content into the old text at the given range,
 * then swapping in a spec parsed from the result.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleSpecManipulator extends AbstractElementManipulator<VgoModuleSpec> {
  @Nullable
  @Override
  public VgoModuleSpec handleContentChange(@NotNull VgoModuleSpec moduleSpec, @NotNull TextRange range, String newContent)
  throws IncorrectOperationException {
    // For text "a/b v1", a range covering "b" and content "c", this gives "a/c v1".
    String newModuleSpecText = range.replace(moduleSpec.getText(), newContent);
    VgoModuleSpec newModuleSpec = VgoElementFactory.createModuleSpec(moduleSpec.getProject(), newModuleSpecText);
    // If the spliced text does not yield a spec, the original element is returned unchanged rather
    // than null.
    return newModuleSpec == null ? moduleSpec : (VgoModuleSpec)moduleSpec.replace(newModuleSpec);
  }
}
