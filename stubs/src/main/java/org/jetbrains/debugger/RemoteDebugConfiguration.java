// Stand-in for the host: RemoteDebugConfiguration, a run configuration that attaches the debugger to a host and port.
package org.jetbrains.debugger;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.net.InetSocketAddress;

public abstract class RemoteDebugConfiguration extends RunConfigurationBase<Element> {
  private String myHost;
  private int myPort;

  protected RemoteDebugConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name, int defaultPort) {
    super(project, factory, name);
    myPort = defaultPort;
  }

  public @Nullable String getHost() {
    return myHost;
  }

  public void setHost(@Nullable String host) {
    myHost = host == null || host.isEmpty() ? null : host;
  }

  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  public abstract @NotNull XDebugProcess createDebugProcess(@NotNull InetSocketAddress socketAddress, @NotNull XDebugSession session,
                                                            @Nullable ExecutionResult executionResult, @NotNull ExecutionEnvironment environment);

  /** Nothing runs on this machine: the debug runner connects to the host and port. */
  @Override
  public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    return null;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    setHost(element.getAttributeValue("host"));
    String port = element.getAttributeValue("port");
    if (port != null) {
      try {
        myPort = Integer.parseInt(port);
      }
      catch (NumberFormatException e) {
        throw new InvalidDataException("Bad port: " + port);
      }
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    if (myHost != null) element.setAttribute("host", myHost);
    element.setAttribute("port", String.valueOf(myPort));
  }
}
