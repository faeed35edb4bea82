// Stand-in for the host: where in a file a searched word may be found.
package com.intellij.psi.search;

public interface UsageSearchContext {
  short IN_CODE = 0x1;
  short IN_COMMENTS = 0x2;
  short IN_STRINGS = 0x4;
}
