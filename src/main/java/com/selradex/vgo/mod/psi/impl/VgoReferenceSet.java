/*
 * Splits a module spec's identifier text into VgoReference segments. Completion is limited to
 * directories, extended completion is disabled, and references can never be converted between
 * relative and absolute forms.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoReferenceSet extends FileReferenceSet {
  public VgoReferenceSet(@NotNull VgoModuleSpec moduleSpec) {
    // Uses the identifier's raw text, quotes included, starting at offset 0 with case-sensitive
    // matching; VgoReference trims the quotes from each range.
    super(moduleSpec.getIdentifier().getText(), moduleSpec, 0, null, true);
  }

  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return DIRECTORY_FILTER;
  }
  
  @Override
  public boolean supportsExtendedCompletion() {
    return false;
  }

  @Nullable
  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    // Every segment becomes a VgoReference, so its local or package resolution and rename rules
    // apply.
    return new VgoReference(this, range, index, text);
  }

  @Override
  public boolean couldBeConvertedTo(boolean relative) {
    return false;
  }
}
