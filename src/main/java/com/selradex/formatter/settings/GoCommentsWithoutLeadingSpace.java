/*
 * Keeps the list of comment prefixes that are exempt from getting a leading space and persists it
 * as XML through the platform serializer. requiresLeadingSpace is true unless the comment text
 * starts with one of the prefixes. readExternal rebuilds the list by deserializing a temporary
 * instance and copying its prefixes in.
 */
package com.selradex.formatter.settings;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizable;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
public class GoCommentsWithoutLeadingSpace implements JDOMExternalizable {
  /**
   * Copy-on-write list, so iteration in requiresLeadingSpace works on a snapshot while add or set
   * run; each entry is written as a prefix element.
   */
  @XCollection(style = XCollection.Style.v2, elementName = "prefix")
  private final List<String> prefixes = new CopyOnWriteArrayList<>();

  public void add(@NotNull String commentPrefix) {
    prefixes.add(commentPrefix);
  }

  public void reset() {
    prefixes.clear();
  }

  /**
   * Clears first, so the call replaces the contents rather than appending to them.
   */
  public void set(@NotNull List<String> newPrefixes) {
    reset();
    prefixes.addAll(newPrefixes);
  }

  public boolean requiresLeadingSpace(@NotNull String commentText) {
    return !ContainerUtil.exists(prefixes, it -> commentText.startsWith(it));
  }

  /**
   * Deserializes into a throwaway instance and then copies its prefixes through set, because the
   * prefixes field is final and cannot be reassigned.
   */
  @Override
  public void readExternal(Element element) throws InvalidDataException {
    set(XmlSerializer.deserialize(element, GoCommentsWithoutLeadingSpace.class).prefixes);
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    XmlSerializer.serializeObjectInto(this, element);
  }

  @Override
  public String toString() {
    return prefixes.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Two instances are equal when their lists hold the same strings in the same order.
    return o instanceof GoCommentsWithoutLeadingSpace && Objects.equals(prefixes, ((GoCommentsWithoutLeadingSpace)o).prefixes);
  }

  @ApiStatus.Internal
  public @NotNull List<String> getPrefixes() {
    return prefixes;
  }
}
