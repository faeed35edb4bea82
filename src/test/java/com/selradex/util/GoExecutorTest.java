/*
 * Runs GoExecutor on sh -c scripts to check exit status, captured output, extra environment and
 * working directory, both synchronously and in the background. Each test attaches a
 * GoHistoryProcessListener, which records stdout and stderr chunks and the exit code, and reads
 * them after the run. The shared project is created once in setUp, and the whole class is skipped
 * on Windows.
 */
package com.selradex.util;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.impl.ProjectImpl;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class GoExecutorTest {
  private static ProjectImpl ourProject;

  @BeforeAll
  static void setUp() {
    // An assumption that fails in @BeforeAll skips every test in the class rather than failing
    // them.
    assumeFalse(System.getProperty("os.name").toLowerCase().startsWith("windows"), "runs sh");
    ourProject = new ProjectImpl("executor", System.getProperty("java.io.tmpdir"), false);
  }

  /**
   * sh is the executable and the script is the argument after -c; the project's base path is the
   * temporary directory.
   */
  private static GoExecutor shell(String script) {
    return GoExecutor.in(ourProject, null).withExePath("sh").withParameters("-c", script);
  }

  @Test
  void outputAndExitCode() {
    GoHistoryProcessListener history = new GoHistoryProcessListener();
    // Exit code 3 gives status FAILED, and stdout and stderr are recorded in separate lists.
    GoExecutor.ExecutionResult result = shell("echo hi; echo oops >&2; exit 3")
      .executeSynchronously(new EmptyProgressIndicator(), history);
    assertEquals(GoExecutor.ExecutionResult.Status.FAILED, result.status);
    assertEquals(3, result.exitCode);
    assertEquals(List.of("hi\n"), history.getStdout());
    assertEquals(List.of("oops\n"), history.getStderr());
    assertEquals(Integer.valueOf(3), history.getExitCode());
  }

  @Test
  void successInBackground() throws Exception {
    GoHistoryProcessListener history = new GoHistoryProcessListener();
    CompletableFuture<GoExecutor.ExecutionResult> future = new CompletableFuture<>();
    // The doubled backslash leaves \n in the script for printf to turn into newlines.
    shell("printf 'a\\nb\\n'")
      .withExtraEnvironment(java.util.Map.of("GO_EXECUTOR_TEST", "x"))
      .withProcessListener(history)
      .executeWithProgress(true, true, future::complete);
    GoExecutor.ExecutionResult result = future.get(30, TimeUnit.SECONDS);
    assertEquals(GoExecutor.ExecutionResult.Status.SUCCEEDED, result.status);
    assertEquals(0, result.exitCode);
    // Output can arrive in several chunks, so the chunks are joined before the comparison.
    assertEquals("a\nb\n", String.join("", history.getStdout()));
  }

  @Test
  void environmentAndWorkDirectoryPassed() {
    GoHistoryProcessListener history = new GoHistoryProcessListener();
    String tmp = System.getProperty("java.io.tmpdir");
    GoExecutor.ExecutionResult result = shell("echo \"$GO_EXECUTOR_TEST\"; pwd")
      .withExtraEnvironment(java.util.Map.of("GO_EXECUTOR_TEST", "value"))
      .withWorkDirectory(tmp)
      .executeSynchronously(new EmptyProgressIndicator(), history);
    assertEquals(GoExecutor.ExecutionResult.Status.SUCCEEDED, result.status);
    List<String> lines = history.getStdout();
    assertEquals("value\n", lines.get(0));
    // pwd may print a resolved path for the temporary directory, so the check accepts either an
    // equal normalized path or one ending with the folder's name.
    assertTrue(new java.io.File(lines.get(1).trim()).toPath().normalize()
                 .equals(new java.io.File(tmp).toPath().toAbsolutePath().normalize()) ||
               lines.get(1).trim().endsWith(new java.io.File(tmp).getName()));
  }
}
