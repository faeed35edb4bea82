// Stand-in for the host: SMTestRunnerConnectionUtil, makes the console of a test run: output is shown and its service messages build the test tree.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;
import org.jetbrains.annotations.NotNull;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SMTestRunnerConnectionUtil {
  private static final Logger LOG = Logger.getInstance(SMTestRunnerConnectionUtil.class);

  private SMTestRunnerConnectionUtil() {
  }

  public static @NotNull ConsoleView createConsole(@NotNull String testFrameworkName, @NotNull TestConsoleProperties consoleProperties) {
    Project project = consoleProperties.getProject();
    OutputToGeneralTestEventsConverter converter = consoleProperties instanceof SMCustomMessagesParsing
                                                   ? ((SMCustomMessagesParsing)consoleProperties).createTestEventsConverter(testFrameworkName, consoleProperties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
    TestTreeBuilder tree = new TestTreeBuilder();
    // The platform returns a console that also shows the test tree; this stub returns a plain
    // console and keeps the tree to itself, handing it out only when the run ends.
    return new ConsoleViewImpl(project, GlobalSearchScope.allScope(project), false, false) {
      @Override
      public void attachToProcess(@NotNull ProcessHandler processHandler) {
        super.attachToProcess(processHandler);
        processHandler.addProcessListener(new ProcessListener() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            try {
              converter.processServiceMessages(event.getText(), outputType, tree);
            }
            catch (ParseException e) {
              LOG.warn("Malformed service message: " + event.getText(), e);
            }
          }

          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            converter.finishTesting();
            // The platform publishes each test's start, failure and finish on TEST_STATUS as they
            // arrive; this stub publishes only this one call, once the process has ended.
            project.getMessageBus().syncPublisher(SMTRunnerEventsListener.TEST_STATUS)
              .onBeforeTestingFinished(tree.myRoot);
          }
        });
      }
    };
  }

  /** Builds the tree from the tree-based messages: each node names its id and its parent's, "0" being the root; messages of nodes never started are left out. */
  private static final class TestTreeBuilder implements ServiceMessageVisitor {
    private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();
    private final Map<String, SMTestProxy> myNodes = new ConcurrentHashMap<>();

    @Override
    public void visitServiceMessage(@NotNull ServiceMessage message) {
      Map<String, String> attributes = message.getAttributes();
      String nodeId = attributes.get("nodeId");
      SMTestProxy started = nodeId != null ? myNodes.get(nodeId) : null;
      switch (message.getMessageName()) {
        case "testSuiteStarted", "testStarted" -> {
          if (nodeId == null) return;
          SMTestProxy node = new SMTestProxy(attributes.getOrDefault("name", nodeId));
          SMTestProxy parent = myNodes.getOrDefault(attributes.getOrDefault("parentNodeId", "0"), myRoot);
          myNodes.put(nodeId, node);
          parent.addChild(node);
        }
        case "testFailed" -> {
          if (started != null) started.setTestFailed();
        }
        case "testIgnored" -> {
          if (started != null) started.setTestIgnored();
        }
        case "testFinished", "testSuiteFinished" -> {
          if (started == null) return;
          String duration = attributes.get("duration");
          if (duration != null) started.setDuration(Long.parseLong(duration));
          started.setFinished();
        }
        default -> {
        }
      }
    }
  }
}
