package com.selradex.util;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Recognises Windows binaries by their headers: PE executables and minidump files.
 */
public final class GoWinUtil {
  private GoWinUtil() {
  }

  /**
   * A PE file: "MZ" at offset 0, and at the offset held at 0x3C the signature "PE\0\0".
   */
  public static boolean isWinExecutable(@NotNull String path) {
    try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
      if (file.length() < 0x40) return false;
      if (file.read() != 'M' || file.read() != 'Z') return false;
      file.seek(0x3C);
      long peOffset = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
      if (peOffset + 4 > file.length()) return false;
      file.seek(peOffset);
      return file.read() == 'P' && file.read() == 'E' && file.read() == 0 && file.read() == 0;
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * A minidump: the signature "MDMP" at offset 0.
   */
  public static boolean isMiniDump(@NotNull String path) {
    try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
      byte[] signature = new byte[4];
      return file.read(signature) == 4 && signature[0] == 'M' && signature[1] == 'D' && signature[2] == 'M' && signature[3] == 'P';
    }
    catch (IOException e) {
      return false;
    }
  }
}
