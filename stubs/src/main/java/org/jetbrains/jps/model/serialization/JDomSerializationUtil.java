// Stand-in for the host: JDomSerializationUtil, finds the <component name="..."> elements of a project or module file.
package org.jetbrains.jps.model.serialization;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JDomSerializationUtil {
  private static final String COMPONENT = "component";
  private static final String NAME = "name";

  private JDomSerializationUtil() {
  }

  public static @Nullable Element findComponent(@Nullable Element root, @NotNull String componentName) {
    if (root == null) return null;
    for (Object child : root.getChildren(COMPONENT)) {
      Element element = (Element)child;
      if (componentName.equals(element.getAttributeValue(NAME))) return element;
    }
    return null;
  }

  public static @NotNull Element findOrCreateComponentElement(@NotNull Element root, @NotNull String componentName) {
    Element component = findComponent(root, componentName);
    if (component == null) {
      component = new Element(COMPONENT).setAttribute(NAME, componentName);
      root.addContent(component);
    }
    return component;
  }
}
