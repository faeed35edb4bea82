/*
 * Contract for renderers that build a debugger value node's presentation asynchronously; the
 * promise may resolve to null, so callers must handle a missing presentation.
 */
package com.selradex.dlv;

import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

interface DlvValueRenderer {
  @NotNull
  Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node,
                                                        @NotNull DlvXValue value);
}
