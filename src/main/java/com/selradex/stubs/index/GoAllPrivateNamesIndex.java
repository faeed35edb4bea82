package com.selradex.stubs.index;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.stubs.StubIndexKey;

/**
 * The unexported package-level names (functions, methods, types, vars and consts) by "package.Name",
 * e.g. "time.ANSIC".
 */
public final class GoAllPrivateNamesIndex {
  public static final StubIndexKey<String, GoNamedElement> ALL_PRIVATE_NAMES = StubIndexKey.createIndexKey("go.all.private.name");

  private GoAllPrivateNamesIndex() {
  }
}
