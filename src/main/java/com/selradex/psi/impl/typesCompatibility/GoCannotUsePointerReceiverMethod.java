/*
 * Represents a failure to implement an interface that is tied to a single method declaration. The
 * declaration is fixed at construction and exposed only through the getter.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoMethodDeclaration;

import org.jetbrains.annotations.NotNull;

public class GoCannotUsePointerReceiverMethod extends GoDoesNotImplementInterface {
  @NotNull private final GoMethodDeclaration myMethod;

  public GoCannotUsePointerReceiverMethod(@NotNull GoMethodDeclaration method) {
    myMethod = method;
  }

  @NotNull
  public GoMethodDeclaration getMethod() {
    return myMethod;
  }
}
