// Stand-in for the host: NotificationListener, reacts to a link clicked in a notification.
package com.intellij.notification;

import com.intellij.ide.BrowserUtil;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public interface NotificationListener {
  /** Opens a clicked link in the browser. */
  NotificationListener URL_OPENING_LISTENER = new Adapter() {
    @Override
    protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      URL url = event.getURL();
      if (url != null) BrowserUtil.browse(url.toExternalForm());
      else if (event.getDescription() != null) BrowserUtil.browse(event.getDescription());
    }
  };

  void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event);

  /** Passes on only activations. */
  abstract class Adapter implements NotificationListener {
    @Override
    public final void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) hyperlinkActivated(notification, event);
    }

    protected abstract void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event);
  }
}
