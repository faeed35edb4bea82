// Stand-in for the host: the platform MessageDialogBuilder.
package com.intellij.openapi.ui;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
public static final class YesNo extends MessageDialogBuilder<YesNo> {
  }
}
