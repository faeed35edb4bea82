/*
 * Shows a debugger value that could not be read: the type, an empty value text, and then a
 * localized error naming the reason.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DvlUnreadableValuePresentation extends XRegularValuePresentation {
  private final String myUnreadableReason;

  DvlUnreadableValuePresentation(@Nullable String type, @NotNull String unreadableReason) {
    super("", type);
    myUnreadableReason = unreadableReason;
  }

  @Override
  public void renderValue(@NotNull XValuePresentation.XValueTextRenderer renderer) {
    // The superclass draws the empty value text first; the error is appended after it.
    super.renderValue(renderer);
    renderer.renderError(GoBundle.message("go.debugger.unreadable.error", myUnreadableReason));
  }
}
