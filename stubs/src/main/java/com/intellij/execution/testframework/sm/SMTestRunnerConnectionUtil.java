// Stand-in for the host: SMTestRunnerConnectionUtil, makes the console of a test run: output is shown and its service messages are read.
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
import org.jetbrains.annotations.NotNull;
import java.text.ParseException;

public final class SMTestRunnerConnectionUtil {
  private static final Logger LOG = Logger.getInstance(SMTestRunnerConnectionUtil.class);

  private SMTestRunnerConnectionUtil() {
  }

  public static @NotNull ConsoleView createConsole(@NotNull String testFrameworkName, @NotNull TestConsoleProperties consoleProperties) {
    Project project = consoleProperties.getProject();
    OutputToGeneralTestEventsConverter converter = consoleProperties instanceof SMCustomMessagesParsing
                                                   ? ((SMCustomMessagesParsing)consoleProperties).createTestEventsConverter(testFrameworkName, consoleProperties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
    return new ConsoleViewImpl(project, GlobalSearchScope.allScope(project), false, false) {
      @Override
      public void attachToProcess(@NotNull ProcessHandler processHandler) {
        super.attachToProcess(processHandler);
        processHandler.addProcessListener(new ProcessListener() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            try {
              converter.processServiceMessages(event.getText(), outputType, message -> {
              });
            }
            catch (ParseException e) {
              LOG.warn("Malformed service message: " + event.getText(), e);
            }
          }

          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            converter.finishTesting();
            project.getMessageBus().syncPublisher(SMTRunnerEventsListener.TEST_STATUS)
              .onBeforeTestingFinished(new SMTestProxy.SMRootTestProxy());
          }
        });
      }
    };
  }
}
