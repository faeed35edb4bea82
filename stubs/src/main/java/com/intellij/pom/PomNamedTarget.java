// Stand-in for the host: a target with a name.
package com.intellij.pom;

public interface PomNamedTarget extends PomTarget {
  String getName();
}
