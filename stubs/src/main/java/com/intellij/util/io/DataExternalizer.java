// Stand-in for the host: writes and reads values of an index or a gist.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface DataExternalizer<Data> {
  void save(@NotNull DataOutput out, Data value) throws IOException;

  Data read(@NotNull DataInput in) throws IOException;
}
