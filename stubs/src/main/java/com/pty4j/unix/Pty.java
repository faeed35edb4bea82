// Stand-in for the host: Pty, opens the master side of a new pseudo-terminal.
package com.pty4j.unix;

import com.pty4j.util.Pair;

public final class Pty {
  private Pty() {
  }

  /** The master's file descriptor and the slave's device path, or null if no pseudo-terminal could be opened. */
  public static Pair<Integer, String> ptyMasterOpen() {
    PtyHelpers.LibC libc = PtyHelpers.LIBC;
    int fd = libc.posix_openpt(PtyHelpers.O_RDWR | PtyHelpers.O_NOCTTY);
    if (fd < 0) return null;
    if (libc.grantpt(fd) != 0 || libc.unlockpt(fd) != 0) {
      libc.close(fd);
      return null;
    }
    String name = libc.ptsname(fd);
    if (name == null) {
      libc.close(fd);
      return null;
    }
    return new Pair<>(fd, name);
  }
}
