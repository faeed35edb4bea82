// Stand-in for the host: how much of a file is highlighted.
package com.intellij.codeInsight.daemon.impl.analysis;

public enum FileHighlightingSetting {
  /** Nothing at all. */
  SKIP_HIGHLIGHTING,
  /** Syntax only, no inspections. */
  SKIP_INSPECTION,
  /** Everything. */
  FORCE_HIGHLIGHTING
}
