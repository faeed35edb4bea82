// Stand-in for the host: reader mode, where files open rendered for reading.
package com.intellij.codeInsight.actions;

public interface ReaderModeProvider {
  /** Which files open in reader mode. */
  enum ReaderMode {
    LIBRARIES,
    READ_ONLY,
    LIBRARIES_AND_READ_ONLY
  }
}
