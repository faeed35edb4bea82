// Stand-in for the host: writes, reads, hashes and compares the keys of an index.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
