// Stand-in for the host: CharTrie, a character trie whose nodes are numbered; node 0 is the root.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CharTrie {
  // for each node, its children by character
  private final List<Map<Character, Integer>> myChildren = new ArrayList<>();

  public CharTrie() {
    myChildren.add(new HashMap<>());
  }

  /** Adds the string (if absent) and returns the number of its last node; the same string always gives the same number. */
  public int getHashCode(@NotNull CharSequence s) {
    int node = 0;
    for (int i = 0; i < s.length(); i++) {
      Map<Character, Integer> children = myChildren.get(node);
      Integer child = children.get(s.charAt(i));
      if (child == null) {
        child = myChildren.size();
        myChildren.add(new HashMap<>());
        children.put(s.charAt(i), child);
      }
      node = child;
    }
    return node;
  }

  /** The child of {@code parentNode} reached by {@code c}, or 0 when there is none. */
  public int findSubNode(int parentNode, char c) {
    Integer child = myChildren.get(parentNode).get(c);
    return child == null ? 0 : child;
  }
}
