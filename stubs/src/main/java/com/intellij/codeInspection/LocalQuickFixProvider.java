// Stand-in for the host: something (a reference) that offers its own fixes for the problem reported on it.
package com.intellij.codeInspection;

import org.jetbrains.annotations.Nullable;

public interface LocalQuickFixProvider {
  LocalQuickFix @Nullable [] getQuickFixes();
}
