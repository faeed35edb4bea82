// Stand-in for the host: AsyncProcessIcon, a busy indicator component that can be resumed and suspended.
package com.intellij.util.ui;

import com.intellij.openapi.Disposable;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * This stub paints nothing. IntelliJ's AsyncProcessIcon animates its frames while it runs.
 */
public class AsyncProcessIcon extends JComponent implements Disposable {
  private volatile boolean myRunning = true;
  private volatile boolean myDisposed;

  public AsyncProcessIcon(@NotNull String name) {
    setName(name);
    setPreferredSize(new Dimension(16, 16));
  }

  public void resume() {
    myRunning = true;
    setVisible(true);
  }

  public void suspend() {
    myRunning = false;
  }

  public boolean isRunning() {
    return myRunning && !myDisposed;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myRunning = false;
  }
}
