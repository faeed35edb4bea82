package com.selradex.stubs.index;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.stubs.StubIndexKey;

/**
 * The exported (upper-case) package-level names (functions, methods, types, vars and consts) by "package.Name",
 * e.g. "time.ANSIC".
 */
public final class GoAllPublicNamesIndex {
  public static final StubIndexKey<String, GoNamedElement> ALL_PUBLIC_NAMES = StubIndexKey.createIndexKey("go.all.public.name");

  private GoAllPublicNamesIndex() {
  }
}
