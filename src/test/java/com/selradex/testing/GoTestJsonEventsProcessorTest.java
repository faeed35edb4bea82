/*
 * Checks that GoTestJsonEventsProcessor turns go test JSON events, fed one line at a time through
 * processLine, into service messages that build a test tree. The visitor callback stores the
 * string form of each message in myMessages, so the assertions compare the whole list in order.
 * Lines that are not events come back unhandled and produce nothing. A processor built with the
 * third argument true joins a JSON object that arrives split over two calls.
 */
package com.selradex.testing;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class GoTestJsonEventsProcessorTest {
  /**
   * JUnit creates a new instance for each test method, so this list starts empty in every test.
   */
  private final List<String> myMessages = new ArrayList<>();
  /**
   * The package path becomes the suite's node id and the prefix of every test node id, as in
   * example.com/calc#TestAdd.
   */
  private final GoTestJsonEventsProcessor myProcessor = new GoTestJsonEventsProcessor(
    "example.com/calc", (message, outputType, visitor) -> myMessages.add(message.asString()), false, false);

  @Test
  void recordedOutputBecomesTestTree() throws IOException {
    // The resource is looked up next to this class's package on the test classpath; assertNotNull
    // gives a clear failure if it is missing.
    try (InputStream stream = getClass().getResourceAsStream("calc-test.json")) {
      assertNotNull(stream);
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        // readLine strips the newline, so it is added back and the processor gets complete lines,
        // as it would from the running process.
        myProcessor.processLine(line + "\n", OutputType.STDOUT, null);
      }
    }
    // Subtests nest by slash, so TestAdd/negative has parent example.com/calc#TestAdd; a newline
    // in output is escaped as |n; a skip becomes testIgnored; output with no test goes to the
    // suite node.
    assertEquals(List.of(
      "##teamcity[testSuiteStarted name='example.com/calc' nodeId='example.com/calc' parentNodeId='0' locationHint='gotest://example.com/calc#']",
      "##teamcity[testStarted name='TestAdd' nodeId='example.com/calc#TestAdd' parentNodeId='example.com/calc' locationHint='gotest://example.com/calc#TestAdd']",
      "##teamcity[testStarted name='negative' nodeId='example.com/calc#TestAdd/negative' parentNodeId='example.com/calc#TestAdd' locationHint='gotest://example.com/calc#TestAdd/negative']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestAdd/negative' out='    calc_test.go:14: Add(-1, -1) = -1, want -2|n']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestAdd/negative' out='    --- FAIL: TestAdd/negative (0.00s)|n']",
      "##teamcity[testFailed nodeId='example.com/calc#TestAdd/negative' message='']",
      "##teamcity[testFinished nodeId='example.com/calc#TestAdd/negative' duration='0']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestAdd' out='--- FAIL: TestAdd (0.00s)|n']",
      "##teamcity[testFailed nodeId='example.com/calc#TestAdd' message='']",
      "##teamcity[testFinished nodeId='example.com/calc#TestAdd' duration='12']",
      "##teamcity[testStarted name='TestDiv' nodeId='example.com/calc#TestDiv' parentNodeId='example.com/calc' locationHint='gotest://example.com/calc#TestDiv']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestDiv' out='    calc_test.go:22: division by zero is not ready|n']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestDiv' out='--- SKIP: TestDiv (0.00s)|n']",
      "##teamcity[testIgnored nodeId='example.com/calc#TestDiv' message='']",
      "##teamcity[testFinished nodeId='example.com/calc#TestDiv' duration='0']",
      "##teamcity[testStarted name='TestMul' nodeId='example.com/calc#TestMul' parentNodeId='example.com/calc' locationHint='gotest://example.com/calc#TestMul']",
      "##teamcity[testStdOut nodeId='example.com/calc#TestMul' out='--- PASS: TestMul (0.00s)|n']",
      "##teamcity[testFinished nodeId='example.com/calc#TestMul' duration='2']",
      "##teamcity[testStdOut nodeId='example.com/calc' out='FAIL|n']",
      "##teamcity[testStdOut nodeId='example.com/calc' out='FAIL\texample.com/calc\t0.005s|n']",
      "##teamcity[testSuiteFinished name='example.com/calc' nodeId='example.com/calc']"
    ), myMessages);
    // The total time equals the 0.005s printed on the package's final FAIL line.
    assertEquals(0.005, myProcessor.getTotalTimeSeconds(), 1e-9);
  }

  @Test
  void plainLinesAreLeftToTheConsole() {
    // processLine returns false for lines that are not JSON events, such as compiler output on
    // stderr, and emits no message for them.
    assertFalse(myProcessor.processLine("# example.com/calc\n", OutputType.STDERR, null));
    assertFalse(myProcessor.processLine("./calc.go:3:2: undefined: x\n", OutputType.STDERR, null));
    assertEquals(List.of(), myMessages);
  }

  @Test
  void splitLinesAreJoined() {
    GoTestJsonEventsProcessor processor = new GoTestJsonEventsProcessor(
      "example.com/calc", (message, outputType, visitor) -> myMessages.add(message.asString()), true, false);
    // The incomplete object is held back, and nothing is emitted until the rest arrives.
    processor.processLine("{\"Action\":\"run\",\"Package\":\"example.com/calc\",", OutputType.STDOUT, null);
    assertEquals(List.of(), myMessages);
    processor.processLine("\"Test\":\"TestMul\"}\n", OutputType.STDOUT, null);
    // Completing the object emits two messages at once; the second starts the test under the
    // package node.
    assertEquals(2, myMessages.size());
    assertEquals("##teamcity[testStarted name='TestMul' nodeId='example.com/calc#TestMul' parentNodeId='example.com/calc' " +
                 "locationHint='gotest://example.com/calc#TestMul']", myMessages.get(1));
  }
}
