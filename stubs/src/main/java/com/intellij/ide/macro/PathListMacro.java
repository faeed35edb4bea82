// Stand-in for the host: PathListMacro, marks a macro that expands to a list of paths.
package com.intellij.ide.macro;

public interface PathListMacro {
}
