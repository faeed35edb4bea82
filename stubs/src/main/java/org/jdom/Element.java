// Stand-in for the host: Element, a JDOM element with a name, namespace, attributes and content.
package org.jdom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Element extends Content {
  private final String myName;
  private final Namespace myNamespace;
  private final List<Attribute> myAttributes = new ArrayList<>();
  private final List<Content> myContent = new ArrayList<>();
  Document myDocument;

  public Element(@NotNull String name) {
    this(name, Namespace.NO_NAMESPACE);
  }

  public Element(@NotNull String name, @Nullable Namespace namespace) {
    // No name check here; JDOM rejects an illegal XML name with IllegalNameException.
    myName = name;
    myNamespace = namespace == null ? Namespace.NO_NAMESPACE : namespace;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Namespace getNamespace() {
    return myNamespace;
  }

  public @NotNull List<Attribute> getAttributes() {
    // Returns a read-only view here; JDOM returns the live attribute list, so adding to or
    // removing from it changes the element.
    return Collections.unmodifiableList(myAttributes);
  }

  public @NotNull List<Content> getContent() {
    // Read-only view; in JDOM this list is live and can be edited to add or remove content.
    return Collections.unmodifiableList(myContent);
  }

  public @Nullable String getAttributeValue(@NotNull String name) {
    return getAttributeValue(name, null);
  }

  public String getAttributeValue(@NotNull String name, String defaultValue) {
    for (Attribute attribute : myAttributes) {
      if (attribute.getName().equals(name)) return attribute.getValue();
    }
    return defaultValue;
  }

  public @NotNull Element setAttribute(@NotNull String name, @NotNull String value) {
    //noinspection ConstantValue
    if (value == null) throw new IllegalArgumentException("null value for attribute " + name);
    for (Attribute attribute : myAttributes) {
      if (attribute.getName().equals(name)) {
        attribute.setValue(value);
        return this;
      }
    }
    myAttributes.add(new Attribute(name, value));
    return this;
  }

  /** Child elements in document order. */
  public @NotNull List<Element> getChildren() {
    // A fresh copy, so editing it leaves the element untouched, unlike JDOM, whose returned list
    // is live.
    List<Element> result = new ArrayList<>();
    for (Content content : myContent) {
      if (content instanceof Element) result.add((Element)content);
    }
    return result;
  }

  /** Child elements with this name and no namespace. */
  public @NotNull List<Element> getChildren(@NotNull String name) {
    return getChildren(name, Namespace.NO_NAMESPACE);
  }

  public @NotNull List<Element> getChildren(@NotNull String name, @Nullable Namespace namespace) {
    Namespace ns = namespace == null ? Namespace.NO_NAMESPACE : namespace;
    List<Element> result = new ArrayList<>();
    for (Content content : myContent) {
      if (content instanceof Element && ((Element)content).matches(name, ns)) result.add((Element)content);
    }
    return result;
  }

  /** The first child element with this name and no namespace. */
  public @Nullable Element getChild(@NotNull String name) {
    return getChild(name, Namespace.NO_NAMESPACE);
  }

  public @Nullable Element getChild(@NotNull String name, @Nullable Namespace namespace) {
    Namespace ns = namespace == null ? Namespace.NO_NAMESPACE : namespace;
    for (Content content : myContent) {
      if (content instanceof Element && ((Element)content).matches(name, ns)) return (Element)content;
    }
    return null;
  }

  public @Nullable String getChildText(@NotNull String name, @Nullable Namespace namespace) {
    Element child = getChild(name, namespace);
    return child == null ? null : child.getText();
  }

  public @Nullable String getChildTextTrim(@NotNull String name) {
    Element child = getChild(name);
    return child == null ? null : child.getTextTrim();
  }

  /** The text directly inside this element, child elements left out. */
  public @NotNull String getText() {
    StringBuilder text = new StringBuilder();
    for (Content content : myContent) {
      if (content instanceof Text) text.append(((Text)content).getText());
    }
    return text.toString();
  }

  public @NotNull String getTextTrim() {
    return getText().trim();
  }

  /** Replaces the whole content of this element with the text. */
  public @NotNull Element setText(@Nullable String text) {
    for (Content content : myContent) content.myParent = null;
    myContent.clear();
    if (text != null && !text.isEmpty()) addContent(new Text(text));
    return this;
  }

  public @NotNull Element addContent(@NotNull Content child) {
    if (child.myParent != null || child instanceof Element && ((Element)child).myDocument != null) {
      // JDOM throws its IllegalAddException, a subclass of IllegalArgumentException, in this case.
      throw new IllegalArgumentException("The content already has a parent");
    }
    for (Element e = this; e != null; e = e.myParent) {
      if (e == child) throw new IllegalArgumentException("An element cannot be added to itself or its descendants");
    }
    child.myParent = this;
    myContent.add(child);
    return this;
  }

  void removeContent(@NotNull Content child) {
    if (myContent.remove(child)) child.myParent = null;
  }

  @Override
  public @NotNull Element detach() {
    super.detach();
    return this;
  }

  /** The document of the root element above this one, or null if the tree is not in a document. */
  public @Nullable Document getDocument() {
    Element root = this;
    while (root.myParent != null) root = root.myParent;
    return root.myDocument;
  }

  private boolean matches(@NotNull String name, @NotNull Namespace namespace) {
    return myName.equals(name) && myNamespace.equals(namespace);
  }

  @Override
  public String toString() {
    return "[Element: <" + myName + "/>]";
  }
}
