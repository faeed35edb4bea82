// Stand-in for the host: MessageBusConnection, the subscriptions one client made on a message bus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class MessageBusConnection implements SimpleMessageBusConnection, Disposable {
  private final MessageBus myBus;
  private final List<Map.Entry<Topic<?>, Object>> mySubscriptions = new CopyOnWriteArrayList<>();

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  @Override
  public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
    mySubscriptions.add(Map.entry(topic, handler));
    myBus.subscribe(topic, handler);
  }

  @Override
  public void disconnect() {
    for (Map.Entry<Topic<?>, Object> subscription : mySubscriptions) myBus.unsubscribe(subscription.getKey(), subscription.getValue());
    mySubscriptions.clear();
  }

  @Override
  public void dispose() {
    disconnect();
  }
}
