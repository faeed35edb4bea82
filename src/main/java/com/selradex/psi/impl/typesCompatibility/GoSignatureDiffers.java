/*
 * Represents a failure to implement an interface that pairs an interface method spec with a method
 * declaration. Both are required, set once in the constructor and exposed only through getters.
 * The inherited interface and type slots are filled separately through the setters.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;

import org.jetbrains.annotations.NotNull;

public class GoSignatureDiffers extends GoDoesNotImplementInterface {
  @NotNull private final GoMethodSpec myInterfaceMethod;
  @NotNull private final GoMethodDeclaration myImplementedMethod;

  public GoSignatureDiffers(@NotNull GoMethodSpec interfaceMethod, @NotNull GoMethodDeclaration implementedMethod) {
    myInterfaceMethod = interfaceMethod;
    myImplementedMethod = implementedMethod;
  }

  @NotNull
  public GoMethodSpec getInterfaceMethod() {
    return myInterfaceMethod;
  }

  @NotNull
  public GoMethodDeclaration getImplementedMethod() {
    return myImplementedMethod;
  }
}
