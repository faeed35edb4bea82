// Stand-in for the host: XmlSerializerUtil, copies the stored state of one bean into another.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  /** Copies every value XmlSerializer would store (public fields, annotated fields, bean properties). */
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    for (XmlSerializer.Binding binding : XmlSerializer.bindings(from.getClass())) {
      binding.set(to, binding.get(from));
    }
  }
}
