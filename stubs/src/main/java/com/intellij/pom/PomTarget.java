// Stand-in for the host: something that can be the target of references and navigation, PSI or not.
package com.intellij.pom;

public interface PomTarget extends Navigatable {
  boolean isValid();
}
