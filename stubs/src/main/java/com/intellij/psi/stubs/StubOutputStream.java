// Stand-in for the host: the stream that stubs are written to.
package com.intellij.psi.stubs;

import com.intellij.util.io.IOUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubOutputStream extends DataOutputStream {
  public StubOutputStream(@NotNull OutputStream out) {
    super(out);
  }

  public void writeUTFFast(@NotNull String value) throws IOException {
    IOUtil.writeUTF(this, value);
  }

  /** Writes a name that may be null. */
  public void writeName(@Nullable String name) throws IOException {
    writeBoolean(name != null);
    if (name != null) writeUTFFast(name);
  }
}
