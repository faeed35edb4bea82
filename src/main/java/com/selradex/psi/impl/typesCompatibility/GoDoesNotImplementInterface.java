/*
 * Abstract base for failures to implement an interface. It adds two nullable type slots, one for
 * the interface type and one for the other type. Both stay null until their setters run, while
 * subclasses fix their own data in their constructors.
 */
package com.selradex.psi.impl.typesCompatibility;

import com.selradex.psi.GoType;

import org.jetbrains.annotations.Nullable;

public abstract class GoDoesNotImplementInterface extends GoTypesNotCompatible {
  @Nullable private GoType myInterfaceType;
  @Nullable private GoType myType;

  @Nullable
  public GoType getInterfaceType() {
    return myInterfaceType;
  }

  public void setInterfaceType(@Nullable GoType interfaceType) {
    myInterfaceType = interfaceType;
  }

  @Nullable
  public GoType getType() {
    return myType;
  }

  public void setType(@Nullable GoType type) {
    myType = type;
  }
}
