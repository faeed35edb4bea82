// Stand-in for the host: RegExpMatch, where a regular expression matched: the whole match and each group.
package org.intellij.lang.regexp;

import java.util.ArrayList;
import java.util.List;

public class RegExpMatch {
  private final List<int[]> myGroups = new ArrayList<>();

  public void add(int start, int end) {
    myGroups.add(new int[]{start, end});
  }

  public int count() {
    return myGroups.size();
  }

  public int start(int group) {
    return myGroups.get(group)[0];
  }

  public int end(int group) {
    return myGroups.get(group)[1];
  }
}
