// Stand-in for the host: Document, a JDOM document holding one root element.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public class Document {
  private final Element myRoot;

  public Document(@NotNull Element root) {
    if (root.myParent != null || root.myDocument != null) {
      throw new IllegalArgumentException("Element " + root.getName() + " already has a parent");
    }
    myRoot = root;
    root.myDocument = this;
  }

  public @NotNull Element getRootElement() {
    return myRoot;
  }
}
