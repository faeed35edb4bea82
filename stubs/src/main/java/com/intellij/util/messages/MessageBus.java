// Stand-in for the host: MessageBus, an in-memory publish/subscribe hub; publishing calls every subscriber in turn.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageBus implements Disposable {
  private final @Nullable MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  private final Map<Topic<?>, List<Object>> mySubscribers = new ConcurrentHashMap<>();
  private final Map<Topic<?>, Object> myPublishers = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  /** A child bus receives the parent's TO_CHILDREN topics; its TO_PARENT topics reach the parent. */
  public MessageBus(@Nullable MessageBus parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public @NotNull MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  public @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = new MessageBusConnection(this);
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public @NotNull SimpleMessageBusConnection simpleConnect() {
    return new MessageBusConnection(this);
  }

  @SuppressWarnings("unchecked")
  public <L> @NotNull L syncPublisher(@NotNull Topic<L> topic) {
    return (L)myPublishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()}, new Publisher(topic)));
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    mySubscribers.clear();
    for (MessageBus child : myChildren) child.dispose();
    if (myParent != null) myParent.myChildren.remove(this);
  }

  void subscribe(@NotNull Topic<?> topic, @NotNull Object handler) {
    mySubscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  void unsubscribe(@NotNull Topic<?> topic, @NotNull Object handler) {
    List<Object> handlers = mySubscribers.get(topic);
    if (handlers != null) handlers.remove(handler);
  }

  private void deliver(@NotNull Topic<?> topic, @NotNull Method method, Object[] args, @Nullable MessageBus from) throws Throwable {
    if (myDisposed) return;
    // listener interfaces may be package-private
    method.setAccessible(true);
    for (Object handler : mySubscribers.getOrDefault(topic, List.of())) {
      try {
        // A handler's exception ends this delivery at once, skipping the remaining handlers and
        // other buses, while the host's bus still calls the remaining handlers.
        method.invoke(handler, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
    Topic.BroadcastDirection direction = topic.getBroadcastDirection();
    if (direction == Topic.BroadcastDirection.TO_CHILDREN) {
      for (MessageBus child : myChildren) {
        if (child != from) child.deliver(topic, method, args, this);
      }
    }
    else if (direction == Topic.BroadcastDirection.TO_PARENT && myParent != null && myParent != from) {
      myParent.deliver(topic, method, args, this);
    }
  }

  private final class Publisher implements InvocationHandler {
    private final Topic<?> myTopic;

    Publisher(Topic<?> topic) {
      myTopic = topic;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getDeclaringClass() == Object.class) {
        switch (method.getName()) {
          case "equals": return proxy == args[0];
          case "hashCode": return System.identityHashCode(proxy);
          default: return "publisher of " + myTopic;
        }
      }
      deliver(myTopic, method, args, null);
      return null;
    }
  }
}
