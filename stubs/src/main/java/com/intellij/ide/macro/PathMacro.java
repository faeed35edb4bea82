// Stand-in for the host: PathMacro, marks a macro that expands to a path.
package com.intellij.ide.macro;

public interface PathMacro {
}
