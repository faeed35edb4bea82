// Stand-in for the host: Content, a node (element or text) held by a JDOM element.
package org.jdom;

public abstract class Content {
  Element myParent;

  /** Removes this node from its parent element, if any. */
  public Content detach() {
    if (myParent != null) {
      myParent.removeContent(this);
    }
    return this;
  }
}
