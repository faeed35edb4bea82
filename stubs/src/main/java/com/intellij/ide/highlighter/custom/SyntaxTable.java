// Stand-in for the host: SyntaxTable, the keywords and comment markers of a custom file type.
package com.intellij.ide.highlighter.custom;

public class SyntaxTable {
}
