// Stand-in for the host: IOUtil, stream helpers.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class IOUtil {
  private IOUtil() {
  }

  public static void writeUTF(@NotNull DataOutput out, @NotNull String s) throws IOException {
    byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    // Int length then UTF-8 bytes, unlike the host's writeUTF layout.
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public static @NotNull String readUTF(@NotNull DataInput in) throws IOException {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
  }
}
