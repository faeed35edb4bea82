package com.selradex.testing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the lines that go test -json prints (one JSON event a line, see "go doc test2json") into
 * tree-based test-runner service messages: a suite per package, a test per Test/Benchmark/Example
 * and a child test per subtest ("TestA/sub"), with their output, results and durations.
 */
public class GoTestJsonEventsProcessor {
  public enum Action {
    RUN, FAIL, PASS, SKIP, OUTPUT, CONT, PAUSE
  }

  private static final Gson GSON = new Gson();
  @NonNls private static final String ROOT_NODE_ID = "0";
  private static final int MAX_SPLIT_LINE_LENGTH = 1 << 20;
  private static final Pattern TERMINAL_CODES = Pattern.compile("\u001B\\[[0-9;?]*[A-Za-z]|\u001B\\][^\u0007]*\u0007|\r");
  private static final Pattern FRAMING_LINE = Pattern.compile("^=== (RUN|PAUSE|CONT|NAME)\\b.*\\n?$");

  @NotNull private final String myDefaultImportPath;
  @NotNull private final GoTestEventProcessor myProcessor;
  private final boolean myHandleSplitLines;
  private final boolean myWindowsWithPty;

  private final StringBuilder mySplitLine = new StringBuilder();
  private final Set<String> myStartedPackages = new HashSet<>();
  /** Tests started and not finished yet, by node id, in start order. */
  private final Map<String, GoTestEvent> myRunningTests = new LinkedHashMap<>();
  private final Set<String> myFailedPackages = new HashSet<>();
  @Nullable private Double myTotalTimeSeconds;

  public GoTestJsonEventsProcessor(@NotNull String defaultImportPath,
                                   @NotNull GoTestEventProcessor processor,
                                   boolean handleSplitLines,
                                   boolean windowsWithPty) {
    myDefaultImportPath = defaultImportPath;
    myProcessor = processor;
    myHandleSplitLines = handleSplitLines;
    myWindowsWithPty = windowsWithPty;
  }

  /**
   * Handles one line of output. Returns false for a line that is not a test event, which the caller
   * prints as it is (build errors, output of the go command itself).
   */
  public boolean processLine(@NotNull String text, @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    String line = trimLineBreak(myWindowsWithPty ? TERMINAL_CODES.matcher(text).replaceAll("") : text);
    if (myHandleSplitLines) {
      if (mySplitLine.length() > 0) {
        // A long event line may reach us in pieces; the pieces are joined until they parse.
        mySplitLine.append(line);
        GoTestEvent event = parse(mySplitLine.toString());
        if (event != null) {
          mySplitLine.setLength(0);
          return processEvent(event, outputType, visitor);
        }
        if (mySplitLine.length() > MAX_SPLIT_LINE_LENGTH) {
          String pending = mySplitLine.toString();
          mySplitLine.setLength(0);
          return myProcessor.processEvent(new GoTestServiceMessage("message").addAttribute("text", pending), outputType, visitor);
        }
        return true;
      }
      if (line.startsWith("{") && !line.endsWith("}") && parse(line) == null) {
        mySplitLine.append(line);
        return true;
      }
    }
    GoTestEvent event = parse(line);
    return event != null && processEvent(event, outputType, visitor);
  }

  /**
   * The summed run time of the packages finished so far, in seconds; null before any finished.
   */
  @Nullable
  public Double getTotalTimeSeconds() {
    return myTotalTimeSeconds;
  }

  public void clearState() {
    mySplitLine.setLength(0);
    myStartedPackages.clear();
    myRunningTests.clear();
    myFailedPackages.clear();
  }

  @Nullable
  private static GoTestEvent parse(@NotNull String line) {
    if (!line.startsWith("{")) return null;
    try {
      GoTestEvent event = GSON.fromJson(line, GoTestEvent.class);
      return event != null && (event.action != null || event.importPath != null) ? event : null;
    }
    catch (JsonParseException e) {
      return null;
    }
  }

  private boolean processEvent(@NotNull GoTestEvent event, @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    if (event.importPath == null) {
      // test2json run over a test binary names no package.
      event.importPath = myDefaultImportPath;
    }
    boolean result = startPackage(event, outputType, visitor);
    Action action = event.getAction();
    if (action == null || action == Action.CONT || action == Action.PAUSE) return result;
    return event.isTest() ? processTestEvent(event, action, outputType, visitor) & result
                          : processPackageEvent(event, action, outputType, visitor) & result;
  }

  private boolean startPackage(@NotNull GoTestEvent event, @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    String importPath = event.importPath;
    if (importPath == null || !myStartedPackages.add(importPath)) return true;
    return send(new GoTestServiceMessage("testSuiteStarted")
                  .addAttribute("name", importPath)
                  .addAttribute("nodeId", importPath)
                  .addAttribute("parentNodeId", ROOT_NODE_ID)
                  .addAttribute("locationHint", event.getPackageLocationString(myDefaultImportPath)), outputType, visitor);
  }

  private boolean processTestEvent(@NotNull GoTestEvent event, @NotNull Action action, @NotNull OutputType outputType,
                                   @Nullable ServiceMessageVisitor visitor) {
    String nodeId = event.getNodeId();
    switch (action) {
      case RUN:
        return startTest(event, outputType, visitor);
      case OUTPUT:
        if (event.output == null || FRAMING_LINE.matcher(event.output).matches()) return true;
        if (!myRunningTests.containsKey(nodeId)) {
          // Output after the result ("--- PASS: ..." of a parent, for instance) goes to the package.
          return sendOutput(event.importPath, event.output, outputType, visitor);
        }
        return sendOutput(nodeId, event.output, outputType, visitor);
      default:
        boolean result = true;
        if (!myRunningTests.containsKey(nodeId)) {
          result = startTest(event, outputType, visitor);
        }
        return finishTest(event, action, outputType, visitor) & result;
    }
  }

  private boolean startTest(@NotNull GoTestEvent event, @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    String testName = event.testName;
    String parentTestName = null;
    for (int i = testName.lastIndexOf('/'); i > 0; i = testName.lastIndexOf('/', i - 1)) {
      String candidate = testName.substring(0, i);
      if (myRunningTests.containsKey(event.importPath + "#" + candidate)) {
        parentTestName = candidate;
        break;
      }
    }
    String name = parentTestName != null ? testName.substring(parentTestName.length() + 1) : testName;
    myRunningTests.put(event.getNodeId(), event);
    return send(new GoTestServiceMessage("testStarted")
                  .addAttribute("name", name)
                  .addAttribute("nodeId", event.getNodeId())
                  .addAttribute("parentNodeId", event.getParentNodeId(parentTestName))
                  .addAttribute("locationHint", event.getTestLocationString(myDefaultImportPath)), outputType, visitor);
  }

  private boolean finishTest(@NotNull GoTestEvent event, @NotNull Action action, @NotNull OutputType outputType,
                             @Nullable ServiceMessageVisitor visitor) {
    String nodeId = event.getNodeId();
    boolean result = true;
    // Subtests still running when their parent ends (a panic, a timeout) end with it.
    for (String childId : runningTests(nodeId + "/")) {
      result &= finishNode(childId, action == Action.PASS ? Action.FAIL : action, "0", outputType, visitor);
    }
    return finishNode(nodeId, action, event.getElapsedTime(), outputType, visitor) & result;
  }

  private boolean finishNode(@NotNull String nodeId, @NotNull Action action, @NotNull String duration,
                             @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    GoTestEvent started = myRunningTests.remove(nodeId);
    boolean result = true;
    if (action == Action.FAIL) {
      if (started != null) myFailedPackages.add(started.importPath);
      result = send(new GoTestServiceMessage("testFailed").addAttribute("nodeId", nodeId).addAttribute("message", ""),
                    outputType, visitor);
    }
    else if (action == Action.SKIP) {
      result = send(new GoTestServiceMessage("testIgnored").addAttribute("nodeId", nodeId).addAttribute("message", ""),
                    outputType, visitor);
    }
    return send(new GoTestServiceMessage("testFinished").addAttribute("nodeId", nodeId).addAttribute("duration", duration),
                outputType, visitor) & result;
  }

  private boolean processPackageEvent(@NotNull GoTestEvent event, @NotNull Action action, @NotNull OutputType outputType,
                                      @Nullable ServiceMessageVisitor visitor) {
    String importPath = event.importPath;
    switch (action) {
      case OUTPUT:
        return event.output == null || sendOutput(importPath, event.output, outputType, visitor);
      case PASS:
      case FAIL:
      case SKIP:
        boolean result = true;
        // Tests left running when the test binary ended (a panic, a timeout) fail with it.
        for (String nodeId : runningTests(importPath + "#")) {
          result &= finishNode(nodeId, Action.FAIL, "0", outputType, visitor);
        }
        if (action == Action.FAIL && !myFailedPackages.contains(importPath)) {
          // The package failed without a failing test: a build error, TestMain, a panic in init.
          result &= send(new GoTestServiceMessage("testFailed").addAttribute("nodeId", importPath).addAttribute("message", ""),
                         outputType, visitor);
        }
        myTotalTimeSeconds = (myTotalTimeSeconds != null ? myTotalTimeSeconds : 0) + event.elapsed;
        myStartedPackages.remove(importPath);
        myFailedPackages.remove(importPath);
        return send(new GoTestServiceMessage("testSuiteFinished").addAttribute("name", importPath).addAttribute("nodeId", importPath),
                    outputType, visitor) & result;
      default:
        return true;
    }
  }

  @NotNull
  private List<String> runningTests(@NotNull String nodeIdPrefix) {
    List<String> result = new ArrayList<>();
    for (String nodeId : myRunningTests.keySet()) {
      if (nodeId.startsWith(nodeIdPrefix)) result.add(0, nodeId);
    }
    return result;
  }

  private boolean sendOutput(@Nullable String nodeId, @NotNull String output, @NotNull OutputType outputType,
                             @Nullable ServiceMessageVisitor visitor) {
    String name = outputType == OutputType.STDERR ? "testStdErr" : "testStdOut";
    return send(new GoTestServiceMessage(name).addAttribute("nodeId", nodeId).addAttribute("out", output), outputType, visitor);
  }

  private boolean send(@NotNull GoTestServiceMessage message, @NotNull OutputType outputType, @Nullable ServiceMessageVisitor visitor) {
    return myProcessor.processEvent(message, outputType, visitor);
  }

  @NotNull
  private static String trimLineBreak(@NotNull String text) {
    int end = text.length();
    while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) end--;
    return text.substring(0, end);
  }
}
