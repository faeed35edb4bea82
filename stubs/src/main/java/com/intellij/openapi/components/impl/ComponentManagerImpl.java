// Stand-in for the host: the service container behind the application, a project and a module.
package com.intellij.openapi.components.impl;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Services are registered by the host from the descriptor ({@link #registerService}); a class marked
 * {@code @Service} needs no registration. An instance is made on first use through a constructor taking
 * this manager (e.g. the Project), or the no-argument one, and is disposed with the manager.
 */
public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final Map<String, String> myImplementations = new ConcurrentHashMap<>();
  private final Map<Class<?>, Object> myInstances = new ConcurrentHashMap<>();
  private final MessageBus myMessageBus;
  private volatile boolean myDisposed;

  protected ComponentManagerImpl(@Nullable ComponentManagerImpl parent) {
    myMessageBus = new MessageBus(parent == null ? null : parent.myMessageBus);
  }

  public void registerService(@NotNull String serviceInterface, @NotNull String serviceImplementation) {
    myImplementations.put(serviceInterface, serviceImplementation);
  }

  public void registerServiceInstance(@NotNull Class<?> serviceInterface, @NotNull Object instance) {
    myInstances.put(serviceInterface, instance);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(@NotNull Class<T> serviceClass) {
    Object instance = myInstances.get(serviceClass);
    if (instance != null) return (T)instance;
    synchronized (this) {
      Object created = myInstances.get(serviceClass);
      if (created != null) return (T)created;
      String implName = myImplementations.get(serviceClass.getName());
      Class<?> implClass;
      if (implName != null) {
        try {
          implClass = Class.forName(implName, true, serviceClass.getClassLoader());
        }
        catch (ClassNotFoundException e) {
          throw new IllegalStateException("Service implementation not found: " + implName, e);
        }
      }
      else if (serviceClass.isAnnotationPresent(Service.class)) {
        implClass = serviceClass;
      }
      else {
        return null;
      }
      instance = instantiate(implClass);
      myInstances.put(serviceClass, instance);
    }
    if (instance instanceof Disposable) Disposer.register(this, (Disposable)instance);
    // The stand-in host keeps no saved state, so a persistent component starts from its defaults.
    if (instance instanceof PersistentStateComponent) ((PersistentStateComponent<?>)instance).noStateLoaded();
    return (T)instance;
  }

  /** Makes an object of {@code aClass}, passing this manager to a constructor that takes it. */
  public @NotNull Object instantiate(@NotNull Class<?> aClass) {
    try {
      for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
        Class<?>[] types = constructor.getParameterTypes();
        if (types.length == 1 && types[0].isInstance(this)) {
          constructor.setAccessible(true);
          return constructor.newInstance(this);
        }
      }
      Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName(), e);
    }
  }

  @Override
  public @NotNull MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myMessageBus.dispose();
  }
}
