// Stand-in for the host: the count of PSI changes, raised whenever a PSI tree changes.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

public interface PsiModificationTracker extends ModificationTracker {
  /** One global count for every PSI tree; the code that changes a tree raises it. */
  SimpleModificationTracker MODIFICATION_COUNT = new SimpleModificationTracker();
}
