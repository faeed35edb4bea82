// Stand-in for the host: JBTableRowRenderer, draws a whole table row as one component.
package com.intellij.util.ui.table;

public interface JBTableRowRenderer {
}
