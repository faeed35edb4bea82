// Stand-in for the host: UpdateCopyright, puts a copyright notice into one file.
package com.maddyhome.idea.copyright.psi;

public interface UpdateCopyright {
  /** Looks at the file and decides what to change. */
  void prepare();

  /** Makes the change. */
  void complete() throws Exception;
}
