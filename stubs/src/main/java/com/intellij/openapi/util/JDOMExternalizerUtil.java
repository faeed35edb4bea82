// Stand-in for the host: JDOMExternalizerUtil, reads and writes named values as XML child elements.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A field is {@code <option name="NAME" value="VALUE"/>}; a custom field is {@code <NAME value="VALUE"/>}. */
public final class JDOMExternalizerUtil {
  private JDOMExternalizerUtil() {
  }

  /** Writes the field unless its value is the default. */
  public static void writeField(@NotNull Element root, @NotNull String fieldName, @Nullable String value,
                                @Nullable String defaultValue) {
    if (value == null || value.equals(defaultValue)) return;
    root.addContent(new Element("option").setAttribute("name", fieldName).setAttribute("value", value));
  }

  public static @Nullable String readField(@NotNull Element parent, @NotNull String fieldName, @Nullable String defaultValue) {
    for (Object child : parent.getChildren("option")) {
      Element option = (Element)child;
      if (fieldName.equals(option.getAttributeValue("name"))) return option.getAttributeValue("value");
    }
    return defaultValue;
  }

  public static void writeCustomField(@NotNull Element parent, @NotNull String fieldName, @Nullable String value) {
    Element element = new Element(fieldName);
    if (value != null) element.setAttribute("value", value);
    parent.addContent(element);
  }

  public static @Nullable String readCustomField(@NotNull Element parent, @NotNull String fieldName) {
    Element element = parent.getChild(fieldName);
    return element == null ? null : element.getAttributeValue("value");
  }
}
