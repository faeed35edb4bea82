// Stand-in for the host: AnActionListener, told after each action is performed.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnActionResult;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

/**
 * Only the after-call here; the host's listener also has beforeActionPerformed.
 */
public interface AnActionListener {
  Topic<AnActionListener> TOPIC = new Topic<>("action events", AnActionListener.class);

  default void afterActionPerformed(@NotNull AnAction action, @NotNull AnActionEvent event, @NotNull AnActionResult result) {
  }
}
