package com.selradex.go;

import com.selradex.psi.GoTypeSpec;
import com.selradex.stubs.index.GoTypesIndex;

/**
 * Go to Class over the Go type declarations.
 */
public class GoTypeContributor extends GoGotoContributorBase<GoTypeSpec> {
  public GoTypeContributor() {
    super(GoTypeSpec.class, GoTypesIndex.KEY);
  }
}
