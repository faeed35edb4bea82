/*
 * Tests the pprof parser end to end. Each test puts a file in a JUnit temporary directory, gives
 * it to the parser that PprofParserProvider creates, and checks whether the result is a Success or
 * a Failure. For a valid profile, it walks the call trees built by DummyCallTreeBuilder with
 * child, which matches frames by full name. For empty, plain-text or cut-short input, it checks
 * the error message. copyResource writes into the per-test directory, so it only works while a
 * test is running.
 */
package com.selradex.profiler;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.api.CallTreeBuildingData;
import com.intellij.profiler.api.Failure;
import com.intellij.profiler.api.ProfilerDumpFileParsingResult;
import com.intellij.profiler.api.Success;
import com.intellij.profiler.model.NoThreadInfoInProfilerData;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reads cpu.pprof, a gzipped pprof CPU profile (its text form is cpu.txt beside it), through the
 * registered parser.
 */
class PprofParserProviderTest {
  /**
   * JUnit injects a new directory for each test instance, so the files from copyResource and the
   * failure tests never meet across tests.
   */
  @TempDir
  Path myDir;

  @Test
  void cpuProfileGivesOneCallTreePerSampleType() throws IOException {
    Success success = assertInstanceOf(Success.class, parse(copyResource("cpu.pprof")));
    List<CallTreeBuildingData<?>> trees = success.getData().getCallTrees();
    // One tree per sample type, in profile order: the count type comes first and CPU time in
    // nanoseconds second.
    assertEquals(2, trees.size());

    CallTreeBuildingData<?> samples = trees.get(0);
    assertEquals("Samples", samples.getName());
    assertEquals("count", samples.getBuilder().getMetric().getUnit());
    CallTreeBuildingData<?> cpu = trees.get(1);
    assertEquals("CPU time", cpu.getName());
    assertEquals("NANOSECONDS", cpu.getBuilder().getMetric().getUnit());

    // The profile carries no thread information, so the tree is fetched under
    // NoThreadInfoInProfilerData.
    DummyCallTreeBuilder.Node<?> root = cpu.getBuilder().getTree(NoThreadInfoInProfilerData.INSTANCE);
    assertNotNull(root);
    // The root sums every sample: fib's 70 ms plus handle's 30 ms gives 100,000,000 ns, and all of
    // it also reaches main.main.
    assertEquals(100_000_000L, root.value);
    DummyCallTreeBuilder.Node<?> main = child(child(root, "runtime.main"), "main.main");
    assertEquals(100_000_000L, main.value);
    // fib calls itself in one sample; the stack is rooted at runtime.main
    DummyCallTreeBuilder.Node<?> fib = child(main, "main.fib");
    assertEquals(70_000_000L, fib.value);
    // The self-call is kept as a nested main.fib node with its own 20 ms, not merged into the
    // outer frame.
    assertEquals(20_000_000L, child(fib, "main.fib").value);
    // the inlined call: one location, two frames, the caller above the inlined callee
    DummyCallTreeBuilder.Node<?> handle = child(main, "main.(*Server).handle");
    assertEquals(30_000_000L, handle.value);
    // All 30 ms of handle lands on sum, so the inlined callee sits as a child of its caller.
    assertEquals(30_000_000L, child(handle, "main.sum").value);

    DummyCallTreeBuilder.Node<?> sampleRoot = samples.getBuilder().getTree(NoThreadInfoInProfilerData.INSTANCE);
    assertNotNull(sampleRoot);
    // Ten samples make 100 ms, or 10,000,000 ns each, so fib's 7 samples match its 70 ms in the
    // CPU tree.
    assertEquals(10L, sampleRoot.value);
    assertEquals(7L, child(child(child(sampleRoot, "runtime.main"), "main.main"), "main.fib").value);
  }

  @Test
  void emptyFileIsReported() throws IOException {
    Path file = Files.createFile(myDir.resolve("empty.pprof"));
    Failure failure = assertInstanceOf(Failure.class, parse(file));
    // The empty file is the one case with a fixed reason, so the whole message is compared.
    assertEquals("Cannot read the profile: The profile is empty", failure.getErrorMessage());
  }

  @Test
  void uncompressedFileIsReported() throws IOException {
    // Plain text is not a gzip stream; only the prefix is checked because the rest of the message
    // comes from the decoder.
    Path file = Files.writeString(myDir.resolve("text.pprof"), "not a profile", StandardCharsets.UTF_8);
    Failure failure = assertInstanceOf(Failure.class, parse(file));
    assertTrue(failure.getErrorMessage().startsWith("Cannot read the profile: "), failure.getErrorMessage());
  }

  @Test
  void truncatedProfileIsReported() throws IOException {
    byte[] bytes = Files.readAllBytes(copyResource("cpu.pprof"));
    // Half of the bytes keeps a valid header but ends the stream early, so the reading fails
    // partway.
    Path file = Files.write(myDir.resolve("cut.pprof"), Arrays.copyOf(bytes, bytes.length / 2));
    Failure failure = assertInstanceOf(Failure.class, parse(file));
    assertTrue(failure.getErrorMessage().startsWith("Cannot read the profile: "), failure.getErrorMessage());
  }

  private static @NotNull ProfilerDumpFileParsingResult parse(@NotNull Path file) {
    // An EmptyProgressIndicator is passed, so nothing cancels the parse.
    return new PprofParserProvider().createParser(null).parse(file.toFile(), new EmptyProgressIndicator());
  }

  /**
   * Returns the first direct child whose element's full name equals name. The element must be a
   * BaseCallStackElement, or the cast throws.
   */
  private static @NotNull DummyCallTreeBuilder.Node<?> child(@NotNull DummyCallTreeBuilder.Node<?> node, @NotNull String name) {
    for (DummyCallTreeBuilder.Node<?> child : node.children.values()) {
      if (name.equals(((BaseCallStackElement)child.element).fullName())) {
        return child;
      }
    }
    // The AssertionError names both the missing frame and its parent, so a failure shows where
    // along the path the tree differs.
    throw new AssertionError("no frame " + name + " under " + node.element);
  }

  private @NotNull Path copyResource(@NotNull String name) throws IOException {
    Path file = myDir.resolve(name);
    // The name has no leading slash, so the resource is looked up beside this class's package. A
    // missing resource fails the test with its name.
    try (InputStream stream = PprofParserProviderTest.class.getResourceAsStream(name)) {
      assertNotNull(stream, name);
      Files.copy(stream, file);
    }
    return file;
  }
}
