package com.selradex.util;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.jetbrains.annotations.NotNull;

public final class GoElfUtil {
  private GoElfUtil() {
  }

  /**
   * Overwrites the file with the ELF magic number and marks it as executable.
   */
  public static boolean makeExecutableElfFile(@NotNull File file) {
    try {
      writeElfMagicNumber(file);
    }
    catch (IOException e) {
      return false;
    }
    return file.setExecutable(true);
  }

  /**
   * Replaces the whole file content with just the four-byte ELF magic number.
   */
  public static void writeElfMagicNumber(@NotNull File file) throws IOException {
    FileUtil.writeToFile(file, new byte[]{0x7F, 0x45, 0x4C, 0x46});
  }

  public static boolean isElfExecutable(@NotNull String path) {
    // ELF type 2 is an executable file (ET_EXEC).
    return getElfType(path) == 2;
  }

  public static boolean isElfCoreDump(@NotNull String path) {
    // ELF type 4 is a core file (ET_CORE).
    return getElfType(path) == 4;
  }

  /**
   * Reads the type from the ELF file header, or returns -1 if the file can't be read or isn't an ELF file.
   * <p>
   * <br></p><table border="1">
   * <tr><th>Offset (hex)</th><th>Offset (dec) </th><th>Size (bytes)</th><th>Purpose</th></tr>
   * <tr><td>0</td><td>0</td><td>4</td><td>0x7F, 0x45, 0x4C, 0x46, the magic number identifying the ELF file</td></tr>
   * <tr><td>5</td><td>5</td><td>1</td><td>1 for little-endian, 2 for big-endian</td></tr>
   * <tr><td>10</td><td>16</td><td>2</td><td>identifies the ELF type</td></tr>
   * </table>
   */
  private static int getElfType(@NotNull String elfPath) {
    try (RandomAccessFile file = new RandomAccessFile(elfPath, "r")) {
      // Reads 18 bytes so the two-byte type at offsets 16–17 is covered. Shorter files count as
      // non-ELF.
      byte[] buf = new byte[18];
      if (file.read(buf) != buf.length)
        return -1;

      if (buf[0] != (byte)0x7F ||
          buf[1] != (byte)0x45 ||
          buf[2] != (byte)0x4C ||
          buf[3] != (byte)0x46)
        return -1;
      byte endianness = buf[5];
      if (endianness != 1 && endianness != 2)
        return -1;

      boolean lendNatural = endianness == 1;
      // Example: bytes 02 00 give type 2 when little-endian (1), and 512 when big-endian (2).
      return lendNatural ? ((buf[16] & 0xFF) + ((buf[17] & 0xFF) << 8)) : ((buf[17] & 0xFF) + ((buf[16] & 0xFF) << 8));
    }
    catch (Exception e) {
      // Missing or unreadable files, like malformed ones, report -1.
      return -1;
    }
  }
}
