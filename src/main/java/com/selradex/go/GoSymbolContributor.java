/*
 * Feeds goto-symbol search with Go named elements, looked up in both the public-name and
 * private-name indexes.
 */
package com.selradex.go;

import com.selradex.psi.GoNamedElement;
import com.selradex.stubs.index.GoAllPrivateNamesIndex;
import com.selradex.stubs.index.GoAllPublicNamesIndex;

public class GoSymbolContributor extends GoGotoContributorBase<GoNamedElement> {
  public GoSymbolContributor() {
    super(GoNamedElement.class, GoAllPublicNamesIndex.ALL_PUBLIC_NAMES, GoAllPrivateNamesIndex.ALL_PRIVATE_NAMES);
  }
}
