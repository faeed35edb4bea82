/*
 * Stores an ordered list of method descriptors, each made of an import path, a receiver type name
 * and a method name. The three parts live in three parallel lock-free copy-on-write lists, where
 * index i across all three forms one entry. readList and writeList move entries to and from a JDOM
 * `methods` element holding `method` children with `importPath`, `receiver` and `name` attributes.
 * asParts parses a textual descriptor such as `(*pkg.MyType).Method` into the same three parts.
 */
package com.selradex.inspections;

import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodDescriptors {
  // Instead of populating these fields directly you should use method {@link addAll} or {@link add}.
  private final List<String> myImportPaths = ContainerUtil.createLockFreeCopyOnWriteList();
  private final List<String> myReceivers   = ContainerUtil.createLockFreeCopyOnWriteList();
  private final List<String> myMethodNames = ContainerUtil.createLockFreeCopyOnWriteList();

  public GoMethodDescriptors() { }

  /**
   * Copies the entries of defaults into this instance's own lists, so later edits here leave the
   * defaults' lists untouched.
   */
  public GoMethodDescriptors(@NotNull GoMethodDescriptors defaults) {
    addAll(defaults);
  }

  void addAll(@NotNull GoMethodDescriptors defaults) {
    myImportPaths.addAll(defaults.myImportPaths);
    myReceivers.addAll(defaults.myReceivers);
    myMethodNames.addAll(defaults.myMethodNames);
  }

  /**
   * Appends to all three lists so they keep the same length and stay index-aligned. Duplicate
   * entries are accepted here and removed only when writing.
   */
  void add(@NotNull String importPath, @NotNull String receiver, @NotNull String methodName) {
    myImportPaths.add(importPath);
    myReceivers.add(receiver);
    myMethodNames.add(methodName);
  }

  /**
   * Any null argument yields false. Otherwise it does a linear scan that needs all three parts to
   * match at the same index.
   */
  boolean contains(@Nullable String importPath, @Nullable String receiver, @Nullable String methodName) {
    if (importPath == null || receiver == null || methodName == null) {
      return false;
    }
    for (int i = 0; i < myImportPaths.size(); i++) {
      if (importPath.equals(myImportPaths.get(i))
          && receiver.equals(myReceivers.get(i))
          && methodName.equals(myMethodNames.get(i))) {
        return true;
      }
    }
    return false;
  }

  void clear() {
    myImportPaths.clear();
    myReceivers.clear();
    myMethodNames.clear();
  }

  /**
   * These getters return the live backing lists, so any caller that modifies them must keep the
   * three lists the same length and in step.
   */
  @NotNull
  public List<String> getImportPaths() {
    return myImportPaths;
  }

  @NotNull
  public List<String> getReceivers() {
    return myReceivers;
  }

  @NotNull
  public List<String> getMethodNames() {
    return myMethodNames;
  }

  /**
   * When the `methods` child is absent, dst is left unchanged. When it is present, even empty, dst
   * is cleared and refilled, and any `method` element lacking one of the three attributes is
   * skipped.
   */
  static void readList(@NotNull Element node, @NotNull GoMethodDescriptors dst) {
    Element items = node.getChild("methods");
    if (items == null) {
      return;
    }
    dst.clear();
    for (Element item : items.getChildren("method")) {
      String importPath = item.getAttributeValue("importPath");
      String receiver = item.getAttributeValue("receiver");
      String name = item.getAttributeValue("name");
      if (importPath == null || receiver == null || name == null) {
        continue;
      }
      dst.add(importPath, receiver, name);
    }
  }

  void writeList(@NotNull Element node, @NotNull GoMethodDescriptors defaults) {
    // The comparison is order-sensitive and element by element. When the lists equal the defaults,
    // nothing is written, so a later readList of that node leaves its target unchanged.
    if (defaults.myImportPaths.equals(myImportPaths)
        && defaults.myReceivers.equals(myReceivers)
        && defaults.myMethodNames.equals(myMethodNames)) {
      return;
    }
    Element itemsElement = new Element("methods");
    Set<String> unique = new HashSet<String>();
    for (int i = 0; i < myImportPaths.size(); i++) {
      String importPath = myImportPaths.get(i);
      String receiver = myReceivers.get(i);
      String methodName = myMethodNames.get(i);

      // Duplicates are detected by their formatted descriptor, so the first occurrence is kept and
      // the original order is preserved.
      if (unique.add(asString(importPath, receiver, methodName))) {
        Element element = new Element("method");
        element.setAttribute("importPath", importPath);
        element.setAttribute("receiver", receiver);
        element.setAttribute("name", methodName);
        itemsElement.addContent(element);
      }
    }
    node.addContent(itemsElement);
  }

  @NotNull
  private static String asString(@NotNull String importPath, @NotNull String receiver, @NotNull String methodName) {
    // For example, `("net/http", "*Client", "Do")` gives receiverName `Client` with a `*` prefix,
    // producing `(*net/http.Client).Do`.
    String receiverName = StringUtil.trimStart(receiver, "*");
    return String.format("(%s%s.%s).%s", receiver.startsWith("*") ? "*" : "", importPath, receiverName, methodName);
  }

  /**
   * Splits method descriptors into {importPath}, {receiverTypeName} and {methodName}.
   * Returns {@code null} when failed to recognize an importPath-typeName-methodName form.
   *
   * @param methodDescriptor descriptor must be in a importPath-typeName-methodName form, for example, '(*pkg.MyType).Method'
   */
  @Nullable
  public static Trinity<String, String, String> asParts(@NotNull String methodDescriptor) {
    // Splits off the method name at the last dot, so a descriptor with no dot, a leading dot or a
    // trailing dot returns null.
    int lastDot = methodDescriptor.lastIndexOf(".");
    if (lastDot == -1 || lastDot == 0 || lastDot == methodDescriptor.length() - 1) {
      return null;
    }

    String methodName = methodDescriptor.substring(lastDot + 1);
    String importPathAndReceiver = methodDescriptor.substring(0, lastDot);

    // A pointer receiver is recognised only by a leading `(*`. The parenthesis, the star and the
    // closing parenthesis are stripped one after another, so `(*pkg.MyType)` unwraps to
    // `pkg.MyType`.
    boolean isPointerReceiver = importPathAndReceiver.startsWith("(*");
    String unwrapped = StringUtil.trimStart(importPathAndReceiver, "(");
    unwrapped = StringUtil.trimStart(unwrapped, "*");
    unwrapped = StringUtil.trimEnd(unwrapped, ")");

    // Splitting at the last remaining dot keeps dotted import paths whole. `(*pkg.MyType).Method`
    // yields `pkg`, `*MyType` and `Method`.
    lastDot = unwrapped.lastIndexOf(".");
    if (lastDot == -1 || lastDot == 0 || lastDot == unwrapped.length() - 1) {
      return null;
    }

    String receiverName = unwrapped.substring(lastDot + 1);
    String importPath = unwrapped.substring(0, lastDot);
    return Trinity.create(importPath, isPointerReceiver ? "*" + receiverName : receiverName, methodName);
  }
}
