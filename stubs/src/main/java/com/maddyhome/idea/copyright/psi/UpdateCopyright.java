// Stand-in for the host: UpdateCopyright, puts a copyright notice into one file.
package com.maddyhome.idea.copyright.psi;

public interface UpdateCopyright {
  /** Makes the change. */
  void complete() throws Exception;
}
