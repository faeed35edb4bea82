// Stand-in for the host: PtyHelpers, the C library calls that pseudo-terminals need, made through JNA.
package com.pty4j.unix;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

public final class PtyHelpers {
  private static final boolean MAC = Platform.isMac();
  public static final int O_RDWR = 2;
  public static final int O_NOCTTY = MAC ? 0x20000 : 0400;
  public static final int ONLCR = MAC ? 0x2 : 04;
  public static final int TCSANOW = 0;

  private PtyHelpers() {
  }

  interface LibC extends Library {
    int posix_openpt(int flags);

    int grantpt(int fd);

    int unlockpt(int fd);

    String ptsname(int fd);

    int open(String path, int flags);

    int close(int fd);

    int read(int fd, byte[] buffer, int count);

    int tcdrain(int fd);

    int tcgetattr(int fd, Pointer termios);

    int tcsetattr(int fd, int optionalActions, Pointer termios);
  }

  static final LibC LIBC = Native.load("c", LibC.class);

  /** The terminal flags of a termios; the whole native struct is kept so the other fields survive. */
  public static final class TerminalSettings {
    // tcflag_t is an unsigned long on macOS and an unsigned int on Linux
    private static final int FLAG_SIZE = MAC ? 8 : 4;
    final Memory raw = new Memory(256);
    public int c_iflag;
    public int c_oflag;
    public int c_cflag;
    public int c_lflag;

    void readFlags() {
      c_iflag = flag(0);
      c_oflag = flag(1);
      c_cflag = flag(2);
      c_lflag = flag(3);
    }

    void writeFlags() {
      setFlag(0, c_iflag);
      setFlag(1, c_oflag);
      setFlag(2, c_cflag);
      setFlag(3, c_lflag);
    }

    private int flag(int index) {
      return FLAG_SIZE == 8 ? (int)raw.getLong(index * 8L) : raw.getInt(index * 4L);
    }

    private void setFlag(int index, int value) {
      if (FLAG_SIZE == 8) raw.setLong(index * 8L, value & 0xFFFFFFFFL);
      else raw.setInt(index * 4L, value);
    }
  }

  /** The calls, each returning what the C function returns. */
  public interface OSFacade {
    int open(String path, int flags);

    int close(int fd);

    int read(int fd, byte[] buffer, int count);

    int tcdrain(int fd);

    int tcgetattr(int fd, TerminalSettings settings);

    int tcsetattr(int fd, int optionalActions, TerminalSettings settings);

    int errno();
  }

  private static final OSFacade FACADE = new OSFacade() {
    @Override
    public int open(String path, int flags) {
      return LIBC.open(path, flags);
    }

    @Override
    public int close(int fd) {
      return LIBC.close(fd);
    }

    @Override
    public int read(int fd, byte[] buffer, int count) {
      return LIBC.read(fd, buffer, count);
    }

    @Override
    public int tcdrain(int fd) {
      return LIBC.tcdrain(fd);
    }

    @Override
    public int tcgetattr(int fd, TerminalSettings settings) {
      int result = LIBC.tcgetattr(fd, settings.raw);
      if (result == 0) settings.readFlags();
      return result;
    }

    @Override
    public int tcsetattr(int fd, int optionalActions, TerminalSettings settings) {
      settings.writeFlags();
      return LIBC.tcsetattr(fd, optionalActions, settings.raw);
    }

    @Override
    public int errno() {
      return Native.getLastError();
    }
  };

  public static OSFacade getInstance() {
    return FACADE;
  }
}
