// Stand-in for the host: the marker annotations for user-visible text by context.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
  private NlsContexts() {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface Checkbox {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface DialogMessage {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface DialogTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface Label {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface LinkLabel {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface NotificationContent {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface NotificationTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface PopupTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface ProgressTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface TabTitle {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface Tooltip {
  }
}
