// Stand-in for the host: SyntaxTable, the keywords and comment markers of a user-defined file type (none are defined here).
package com.intellij.ide.highlighter.custom;

public class SyntaxTable {
}
