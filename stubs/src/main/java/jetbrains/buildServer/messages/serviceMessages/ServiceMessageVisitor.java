// Stand-in for the host: the visitor that receives parsed test-runner service messages.
package jetbrains.buildServer.messages.serviceMessages;

import org.jetbrains.annotations.NotNull;

public interface ServiceMessageVisitor {
  void visitServiceMessage(@NotNull ServiceMessage message);
}
