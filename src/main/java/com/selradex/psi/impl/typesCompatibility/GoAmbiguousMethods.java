/*
 * Represents a failure to implement an interface that holds a collection of named signature
 * owners. The collection is stored as given and handed back unchanged by the getter.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoNamedSignatureOwner;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoAmbiguousMethods extends GoDoesNotImplementInterface {

  @NotNull private final Collection<GoNamedSignatureOwner> myMethods;

  public GoAmbiguousMethods(@NotNull Collection<GoNamedSignatureOwner> methods) {
    myMethods = methods;
  }

  @NotNull
  public Collection<GoNamedSignatureOwner> getMethods() {
    return myMethods;
  }
}
