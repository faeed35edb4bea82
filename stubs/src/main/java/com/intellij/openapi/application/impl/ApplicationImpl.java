// Stand-in for the host: the plain Application, with the AWT event thread as its dispatch thread.
package com.intellij.openapi.application.impl;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final boolean myUnitTestMode;
  private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock();
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  public ApplicationImpl(boolean unitTestMode) {
    super(null);
    myUnitTestMode = unitTestMode;
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
    // The modality state is ignored and the runnable goes straight onto the AWT queue, unlike the
    // host, which holds it back until that modality state is current.
    EventQueue.invokeLater(runnable);
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired) {
    invokeLater(runnable, ModalityState.defaultModalityState(), expired);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired) {
    // Here too the modality state is ignored; only the expired condition is checked, once the
    // runnable comes off the queue.
    EventQueue.invokeLater(() -> {
      if (!((Condition<Object>)expired).value(null)) runnable.run();
    });
  }

  @Override
  public void invokeLaterOnWriteThread(@NotNull Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  @Override
  public void invokeAndWait(@NotNull Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }

  @Override
  public @NotNull Future<?> executeOnPooledThread(@NotNull Runnable runnable) {
    return myPool.submit(runnable);
  }

  @Override
  public <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> callable) {
    return myPool.submit(callable);
  }

  @Override
  public void runReadAction(@NotNull Runnable action) {
    runReadAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runReadAction(@NotNull Computable<T> computation) {
    myLock.readLock().lock();
    try {
      return computation.compute();
    }
    finally {
      myLock.readLock().unlock();
    }
  }

  @Override
  public void runWriteAction(@NotNull Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runWriteAction(@NotNull Computable<T> computation) {
    if (myLock.getReadHoldCount() > 0 && !myLock.isWriteLockedByCurrentThread()) {
      throw new IllegalStateException("Write action requested inside a read action");
    }
    // Any thread may take the write lock in this stub, unlike the host, which allows write actions
    // only on its dispatch (write) thread.
    myLock.writeLock().lock();
    try {
      return computation.compute();
    }
    finally {
      myLock.writeLock().unlock();
    }
  }

  @Override
  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  @Override
  public boolean isReadAccessAllowed() {
    return isDispatchThread() || myLock.getReadHoldCount() > 0 || myLock.isWriteLockedByCurrentThread();
  }

  @Override
  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the dispatch thread only");
  }

  @Override
  public void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Access from the dispatch thread is not allowed");
  }

  @Override
  public void assertReadAccessAllowed() {
    if (!isReadAccessAllowed()) throw new IllegalStateException("Read access is allowed inside a read action only");
  }

  @Override
  public boolean isUnitTestMode() {
    return myUnitTestMode;
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }

  @Override
  public void dispose() {
    myPool.shutdownNow();
    super.dispose();
  }
}
