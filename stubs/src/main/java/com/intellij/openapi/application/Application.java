// Stand-in for the host: Application, the running host (threads, read/write actions, services).
package com.intellij.openapi.application;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public interface Application extends ComponentManager {
  void invokeLater(@NotNull Runnable runnable);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

  void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired);

  void invokeLaterOnWriteThread(@NotNull Runnable runnable);

  void invokeAndWait(@NotNull Runnable runnable);

  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable runnable);

  <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> callable);

  void runReadAction(@NotNull Runnable action);

  <T> T runReadAction(@NotNull Computable<T> computation);

  void runWriteAction(@NotNull Runnable action);

  <T> T runWriteAction(@NotNull Computable<T> computation);

  boolean isDispatchThread();

  boolean isReadAccessAllowed();

  void assertIsDispatchThread();

  void assertIsNonDispatchThread();

  void assertReadAccessAllowed();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();
}
