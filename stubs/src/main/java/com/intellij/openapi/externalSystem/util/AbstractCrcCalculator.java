// Stand-in for the host: AbstractCrcCalculator, a checksum of a settings file that skips tokens that do not matter.
package com.intellij.openapi.externalSystem.util;

import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractCrcCalculator {
  public abstract boolean isApplicable(@NotNull ProjectSystemId systemId, @NotNull VirtualFile file);

  public abstract boolean isIgnoredToken(@NotNull IElementType tokenType, @NotNull CharSequence tokenText,
                                         @NotNull ParserDefinition parserDefinition);
}
