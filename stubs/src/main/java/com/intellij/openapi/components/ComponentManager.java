// Stand-in for the host: ComponentManager, the holder of services (application, project, module).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;

public interface ComponentManager extends UserDataHolder, Disposable {
  /** The service registered under {@code serviceClass} (or the light {@code @Service} class itself), created on first use. */
  <T> T getService(@NotNull Class<T> serviceClass);

  @NotNull MessageBus getMessageBus();

  boolean isDisposed();
}
