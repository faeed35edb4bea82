/*
 * Contract for handling one Go test service message, given the main output type and a fallback
 * visitor.
 */
package com.selradex.testing;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import org.jetbrains.annotations.NotNull;

public interface GoTestEventProcessor {
  boolean processEvent(@NotNull GoTestServiceMessage message, @NotNull OutputType mainOutputType, ServiceMessageVisitor defaultVisitor);
}
