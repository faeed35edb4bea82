/*
 * Runs as a standalone program from the launcher script: it opens a pseudo-terminal, starts the
 * debugger command with --tty pointing at the pty's slave device, and mirrors all pty output to
 * its own stdout and optionally to a file. main runs the steps in order: open and configure the
 * pty, find the exec argument, start a copier thread on the master side, run the debugger with
 * environment variables restored from their prefixed names, then close the slave side and wait for
 * the copier. The copier signals that it is done by releasing a semaphore, and the process exits
 * with the debugger's exit code.
 */
package com.selradex.dlv;

import com.pty4j.unix.Pty;
import com.pty4j.unix.PtyHelpers;
import com.pty4j.util.Pair;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Executed by the launcher script on macOS to run Delve with a pty attached via {@code --tty}.
 */
public final class DlvMacLauncher {
  /**
   * Prefix that DlvLauncherScriptProvider puts on environment variable names; stripped here to
   * recover the original names.
   */
  static final String GOLAND_ENV_PREFIX = "__GOLAND_DELVE_ENV__";

  public static void main(String... args) throws Exception {
    if (args.length == 0) {
      logError("Empty launcher arguments");
      System.exit(1);
    }

    Logger logger = Logger.getLogger("com.pty4j");
    // Suppresses pty4j log messages below fatal level.
    logger.setLevel(Level.FATAL);

    PtyHelpers.OSFacade os = PtyHelpers.getInstance();
    PtyInfo pty = openPty(os);
    if (pty == null) {
      logError("Failed to create pty");
      System.exit(1);
    }

    int execIndex = getExecIndex(args);
    if (execIndex == -1) {
      logError("Wrong launcher arguments: exec not found");
      System.exit(1);
    }

    OutputStream ptyOutput = null;
    // When set to a non-empty path, pty output is also written to that file; failing to open it
    // exits with status 1.
    String ptyOutputPath = System.getenv("GOLAND_DELVE_LAUNCHER_PTY_OUTPUT_PATH");
    if (ptyOutputPath != null && ptyOutputPath.length() > 0) {
      try {
        ptyOutput = new FileOutputStream(ptyOutputPath);
      }
      catch (Exception e) {
        logError("Failed to open pty output file " + ptyOutputPath + ": " + e.getMessage());
        System.exit(1);
      }
    }

    // Started before the debugger so the master side is read from the first byte written.
    Semaphore copyFinished = startCopyThread(os, pty.myMasterFD, ptyOutput);

    ArrayList<String> argList = new ArrayList<>(Arrays.asList(args));
    // Both inserts use execIndex + 1, so the second lands before the first: [dlv, exec, prog]
    // becomes [dlv, exec, --tty, slavePath, prog].
    argList.add(execIndex + 1, pty.mySlavePath);
    argList.add(execIndex + 1, "--tty");

    ProcessBuilder processBuilder = new ProcessBuilder(argList);
    copyUserDefinedEnvironment(processBuilder);

    Process delveProcess = processBuilder.start();
    int delveExitCode = delveProcess.waitFor();

    // Waits for queued output to drain, then closes this process's slave descriptor so the
    // copier's read loop on the master can end.
    os.tcdrain(pty.mySlaveFD);
    os.close(pty.mySlaveFD);

    // The copier gets at most three seconds; on timeout the process still exits, possibly before
    // all output is copied.
    if (!copyFinished.tryAcquire(3, TimeUnit.SECONDS)) {
      logError("Failed to fully copy pty output");
    }

    // Debugger stderr is relayed only on a non-zero exit code.
    if (delveExitCode != 0) {
      try (InputStream delveInputStream = delveProcess.getErrorStream()) {
        delveInputStream.transferTo(System.err);
      }
    }

    System.exit(delveExitCode);
  }

  /**
   * For each inherited variable named prefix plus NAME, sets NAME to its value and sets the
   * prefixed variable to an empty string in the child's environment; e.g.
   * prefix+DYLD_LIBRARY_PATH=/x yields DYLD_LIBRARY_PATH=/x.
   */
  private static void copyUserDefinedEnvironment(ProcessBuilder processBuilder) {
    Map<String, String> delveEnvironment = processBuilder.environment();
    for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
      String scriptEnvVar = entry.getKey();

      if (scriptEnvVar.startsWith(GOLAND_ENV_PREFIX)) {
        String var = scriptEnvVar.substring(GOLAND_ENV_PREFIX.length());

        String value = entry.getValue();
        if (value == null) {
          value = "";
        }
        delveEnvironment.put(var, value);
        delveEnvironment.put(scriptEnvVar, "");
      }
    }
  }

  private static Semaphore startCopyThread(PtyHelpers.OSFacade os, int masterFD, OutputStream ptyOutput)
    throws InterruptedException {

    // Created with one permit and acquired at once, so no permit exists until the copier's finally
    // block releases it; main's tryAcquire therefore waits for the copier to end, normally or by
    // exception.
    Semaphore finished = new Semaphore(1);
    finished.acquire();

    Thread copier = new Thread("pty->stdout") {
      @Override
      public void run() {
        try {
          byte[] buf = new byte[8192];

          int read;
          // A read of 0 ends the loop normally; -1 is treated as a failed read.
          while ((read = os.read(masterFD, buf, buf.length)) > 0) {
            System.out.write(buf, 0, read);
            System.out.flush();
            if (ptyOutput != null) {
              ptyOutput.write(buf, 0, read);
              ptyOutput.flush();
            }
          }

          if (read == -1) {
            int errno = os.errno();
            logError("Pty read failed, errno: " + errno);
            // The errno becomes this process's exit status.
            System.exit(errno);
          }

          System.out.close();
          if (ptyOutput != null) {
            ptyOutput.close();
          }
        }
        catch (Exception e) {
          logError("Error reading from pty");
          e.printStackTrace();
        }
        finally {
          finished.release();
        }
      }
    };
    copier.start();

    return finished;
  }

  private static class PtyInfo {
    private final int myMasterFD;
    private final int mySlaveFD;
    private final String mySlavePath;

    private PtyInfo(int masterFD, int slaveFD, String slavePath) {
      myMasterFD = masterFD;
      mySlaveFD = slaveFD;
      mySlavePath = slavePath;
    }
  }

  private static PtyInfo openPty(PtyHelpers.OSFacade os) {
    Pair<Integer, String> ptyPair = Pty.ptyMasterOpen();
    int masterFD = ptyPair.first;
    String slavePath = ptyPair.second;

    // A negative master fd means the pty pair was not created; main exits with status 1 on the
    // null result.
    if (masterFD < 0) {
      logError("Failed to create pty pair, master fd: " + masterFD);
      return null;
    }

    // O_NOCTTY keeps the slave from becoming this process's controlling terminal.
    int slaveFD = os.open(slavePath, PtyHelpers.O_RDWR | PtyHelpers.O_NOCTTY);

    PtyHelpers.TerminalSettings opts = new PtyHelpers.TerminalSettings();
    if (os.tcgetattr(slaveFD, opts) != 0) {
      int errno = os.errno();
      logError("Tcgetattr failed, errno: " + errno);
      System.exit(errno);
    }

    // Clearing ONLCR stops the terminal from turning each \n into \r\n, so copied output keeps its
    // line endings.
    opts.c_oflag &= ~PtyHelpers.ONLCR;
    if (os.tcsetattr(slaveFD, PtyHelpers.TCSANOW, opts) != 0) {
      int errno = os.errno();
      logError("Tcsetattr failed, errno: " + errno);
      System.exit(errno);
    }

    return new PtyInfo(masterFD, slaveFD, slavePath);
  }

  /**
   * Index of the first argument equal to "exec", or -1 when none matches.
   */
  private static int getExecIndex(String... args) {
    for (int i = 0; i < args.length; i++) {
      if ("exec".equals(args[i])) {
        return i;
      }
    }
    return -1;
  }

  private static void logError(String message) {
    System.err.println("GoLand Delve Launcher: " + message);
  }
}
