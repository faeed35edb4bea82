// Stand-in for the host: the stream that stubs are read from.
package com.intellij.psi.stubs;

import com.intellij.util.io.IOUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubInputStream extends DataInputStream {
  public StubInputStream(@NotNull InputStream in) {
    super(in);
  }

  @NotNull
  public String readUTFFast() throws IOException {
    return IOUtil.readUTF(this);
  }

  /** Reads a name written by {@link StubOutputStream#writeName}. */
  @Nullable
  public String readNameString() throws IOException {
    return readBoolean() ? readUTFFast() : null;
  }
}
