// Stand-in for the host: a completion list open in an editor.
package com.intellij.codeInsight.lookup;

public interface Lookup {
}
