// Stand-in for the host: a highlighted range of a document shown in an editor.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;

public interface RangeHighlighter extends RangeMarker {
}
