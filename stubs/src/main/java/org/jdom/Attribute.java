// Stand-in for the host: Attribute, a name and value on a JDOM element.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public class Attribute {
  private final String myName;
  private String myValue;

  public Attribute(@NotNull String name, @NotNull String value) {
    myName = name;
    myValue = value;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getValue() {
    return myValue;
  }

  void setValue(@NotNull String value) {
    myValue = value;
  }
}
