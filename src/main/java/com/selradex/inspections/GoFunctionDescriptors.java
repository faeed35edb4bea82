/*
 * Holds a set of Go functions as import path and name pairs, kept in two index-aligned lists that
 * start out with a copy of the defaults. Combined strings are split at their last dot; pairs can
 * be added, looked up and removed. readList replaces the contents from an XML element, and
 * writeList stores them only when they differ from the defaults, so unchanged settings keep
 * following the defaults.
 */
package com.selradex.inspections;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionDescriptors {
  private final List<String> myImportPaths;
  private final List<String> myFunctionNames;
  private final Set<String> myDefault;

  public GoFunctionDescriptors(@NotNull Set<String> defaultFunctions) {
    // Every mutator touches both lists at the same position, which keeps entry i of one paired
    // with entry i of the other.
    myImportPaths = ContainerUtil.createLockFreeCopyOnWriteList();
    myFunctionNames = ContainerUtil.createLockFreeCopyOnWriteList();
    // Kept only so isDefault can compare the current contents against the starting set.
    myDefault = new HashSet<>(defaultFunctions);
    addAll(defaultFunctions);
  }

  void addAll(@NotNull Set<String> functions) {
    functions.forEach(this::add);
  }

  void add(@NotNull String importPathAndName) {
    // Splitting at the last dot keeps dots inside the path, so "gopkg.in/yaml.v2.Unmarshal" gives
    // path "gopkg.in/yaml.v2" and name "Unmarshal".
    int lastDot = importPathAndName.lastIndexOf(".");
    // A string with no dot, or with a dot at the start or end such as "fmt.", is rejected.
    if (lastDot != -1 && lastDot != 0 && lastDot != importPathAndName.length() - 1) {
      add(importPathAndName.substring(0, lastDot), importPathAndName.substring(lastDot + 1));
    }
    else {
      throw new IllegalArgumentException("Wrong function name: " + importPathAndName);
    }
  }

  /**
   * Duplicates are not filtered here; writeList collapses them when saving.
   */
  public void add(@NotNull String importPath, @NotNull String functionName) {
    myImportPaths.add(importPath);
    myFunctionNames.add(functionName);
  }

  boolean contains(@Nullable String importPath, @Nullable String functionName) {
    // Pairs the two lists and searches them linearly; a null argument gives false.
    return importPath != null && functionName != null
           && ContainerUtil.find(ContainerUtil.zip(myImportPaths, myFunctionNames), pair -> importPath.equals(pair.first)
                                                                                            && functionName.equals(pair.second)) != null;
  }

  void remove(@Nullable String importPath, @Nullable String functionName) {
    // Null or empty arguments are ignored instead of throwing.
    if (StringUtil.isEmpty(importPath) || StringUtil.isEmpty(functionName)) return;

    // both lists are parallel, so matching entries are removed from each at the same index
    for (int i = myImportPaths.size() - 1; i >= 0; i--) {
      // Walking from the end means removing index i does not shift indices still to visit, so
      // every duplicate of the pair is removed.
      if (importPath.equals(myImportPaths.get(i)) && functionName.equals(myFunctionNames.get(i))) {
        myImportPaths.remove(i);
        myFunctionNames.remove(i);
      }
    }
  }

  @NotNull
  List<String> getImportPaths() {
    // Returns the list itself, so changes made through it affect this object.
    return myImportPaths;
  }

  @NotNull
  List<String> getFunctionNames() {
    return myFunctionNames;
  }

  void clear() {
    myImportPaths.clear();
    myFunctionNames.clear();
  }

  private boolean isDefault() {
    // Building a set ignores order and duplicates, so a reordered default list still counts as
    // default.
    Set<String> functions = new HashSet<>(myImportPaths.size());
    ContainerUtil.zip(myImportPaths, myFunctionNames).forEach(pair -> functions.add(pair.first + "." + pair.second));
    return functions.equals(myDefault);
  }

  static void readList(@NotNull Element node, @NotNull GoFunctionDescriptors dst) {
    Element items = node.getChild("functions");
    // A missing element leaves the current contents, including the defaults, untouched, while an
    // empty element clears them.
    if (items == null) return;

    dst.clear();
    for (Element item: items.getChildren("function")) {
      String importPath = item.getAttributeValue("importPath");
      String name = item.getAttributeValue("name");

      // Entries lacking either attribute are skipped.
      if (importPath != null && name != null) {
        dst.add(importPath, name);
      }
    }
  }

  void writeList(@NotNull Element node) {
    // When every default was removed, an empty element is still written, and reading it back
    // clears the list.
    if (!isDefault()) {
      Element itemsElement = new Element("functions");

      assert myFunctionNames.size() == myImportPaths.size();
      Set<String> unique = new HashSet<>();
      for (int i = 0; i < myImportPaths.size(); i++) {
        String importPath = myImportPaths.get(i);
        String functionName = myFunctionNames.get(i);

        // Only the first occurrence of each pair is written.
        if (unique.add(importPath + "." + functionName)) {
          Element element = new Element("function");
          element.setAttribute("importPath", importPath);
          element.setAttribute("name", functionName);
          itemsElement.addContent(element);
        }
      }

      node.addContent(itemsElement);
    }
  }
}
