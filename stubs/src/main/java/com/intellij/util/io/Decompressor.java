// Stand-in for the host: Decompressor, unpacks archives; Tar reads plain or gzip-compressed tar files.
package com.intellij.util.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

public abstract class Decompressor {
  public abstract void extract(@NotNull Path outputDir) throws IOException;

  public static final class Tar extends Decompressor {
    private final Path myArchive;

    public Tar(@NotNull Path archive) {
      myArchive = archive;
    }

    @Override
    public void extract(@NotNull Path outputDir) throws IOException {
      Path root = outputDir.toAbsolutePath().normalize();
      try (InputStream raw = new BufferedInputStream(Files.newInputStream(myArchive))) {
        raw.mark(2);
        int b1 = raw.read();
        int b2 = raw.read();
        raw.reset();
        InputStream in = b1 == 0x1f && b2 == 0x8b ? new GZIPInputStream(raw, 65536) : raw;
        byte[] header = new byte[512];
        String longName = null;
        while (true) {
          if (!readBlock(in, header)) break;
          if (isZero(header)) break;
          String name = longName != null ? longName : headerName(header);
          longName = null;
          char type = (char)header[156];
          long size = octal(header, 124, 12);
          int mode = (int)octal(header, 100, 8);
          if (type == 'x' || type == 'L') {
            String data = new String(readBytes(in, size), StandardCharsets.UTF_8);
            longName = type == 'L' ? data.replace("\0", "") : paxPath(data);
            continue;
          }
          if (type == 'g') {
            readBytes(in, size);
            continue;
          }
          Path target = root.resolve(name).normalize();
          if (!target.startsWith(root)) throw new IOException("Invalid entry name: " + name);
          if (type == '5') {
            Files.createDirectories(target);
          }
          else if (type == '2') {
            String link = cString(header, 157, 100);
            Files.createDirectories(target.getParent());
            Files.deleteIfExists(target);
            Files.createSymbolicLink(target, Path.of(link));
          }
          else if (type == '0' || type == '\0' || type == '7') {
            Files.createDirectories(target.getParent());
            Files.copy(new BoundedStream(in, size), target, StandardCopyOption.REPLACE_EXISTING);
            skipPadding(in, size);
            // Only the three execute bits are added here, and only when the entry's mode has one;
            // the host's Decompressor sets the entry's whole mode as the file's POSIX permissions.
            if ((mode & 0111) != 0) setExecutable(target);
            continue;
          }
          else {
            readBytes(in, size);
            continue;
          }
          skipPadding(in, 0);
        }
      }
    }

    private static void setExecutable(Path file) {
      try {
        Set<PosixFilePermission> permissions = EnumSet.copyOf(Files.getPosixFilePermissions(file));
        permissions.add(PosixFilePermission.OWNER_EXECUTE);
        permissions.add(PosixFilePermission.GROUP_EXECUTE);
        permissions.add(PosixFilePermission.OTHERS_EXECUTE);
        Files.setPosixFilePermissions(file, permissions);
      }
      catch (UnsupportedOperationException | IOException e) {
        file.toFile().setExecutable(true, false);
      }
    }

    private static String headerName(byte[] header) {
      String name = cString(header, 0, 100);
      String magic = cString(header, 257, 6);
      if (magic.startsWith("ustar")) {
        String prefix = cString(header, 345, 155);
        if (!prefix.isEmpty()) name = prefix + "/" + name;
      }
      return name;
    }

    private static String paxPath(String data) {
      // records are "<length> <key>=<value>\n"
      for (String record : data.split("\n")) {
        int space = record.indexOf(' ');
        if (space < 0) continue;
        String keyValue = record.substring(space + 1);
        if (keyValue.startsWith("path=")) return keyValue.substring(5);
      }
      return null;
    }

    private static String cString(byte[] bytes, int offset, int length) {
      int end = offset;
      while (end < offset + length && bytes[end] != 0) end++;
      return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static long octal(byte[] bytes, int offset, int length) {
      long result = 0;
      for (int i = offset; i < offset + length; i++) {
        byte b = bytes[i];
        if (b == 0 || b == ' ') {
          if (result != 0) break;
          continue;
        }
        result = result * 8 + (b - '0');
      }
      return result;
    }

    private static boolean isZero(byte[] block) {
      for (byte b : block) {
        if (b != 0) return false;
      }
      return true;
    }

    private static boolean readBlock(InputStream in, byte[] block) throws IOException {
      int read = in.readNBytes(block, 0, block.length);
      if (read == 0) return false;
      if (read < block.length) throw new EOFException("Truncated tar archive");
      return true;
    }

    private static byte[] readBytes(InputStream in, long size) throws IOException {
      byte[] data = in.readNBytes((int)size);
      if (data.length < size) throw new EOFException("Truncated tar archive");
      skipPadding(in, size);
      return data;
    }

    private static void skipPadding(InputStream in, long size) throws IOException {
      long padding = (512 - size % 512) % 512;
      in.readNBytes((int)padding);
    }
  }

  /** Reads at most {@code size} bytes of the underlying stream and leaves it open. */
  private static final class BoundedStream extends InputStream {
    private final InputStream myIn;
    private long myLeft;

    BoundedStream(InputStream in, long size) {
      myIn = in;
      myLeft = size;
    }

    @Override
    public int read() throws IOException {
      if (myLeft <= 0) return -1;
      int b = myIn.read();
      if (b >= 0) myLeft--;
      return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (myLeft <= 0) return -1;
      int n = myIn.read(b, off, (int)Math.min(len, myLeft));
      if (n > 0) myLeft -= n;
      return n;
    }

    @Override
    public void close() {
    }
  }
}
