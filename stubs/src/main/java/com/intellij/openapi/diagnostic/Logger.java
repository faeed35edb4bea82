// Stand-in for the host: Logger, the plug-in's logger (written over java.util.logging).
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Logger {
  private final java.util.logging.Logger myLogger;

  protected Logger(@NotNull String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  public static @NotNull Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public boolean isDebugEnabled() {
    return myLogger.isLoggable(Level.FINE);
  }

  public boolean isTraceEnabled() {
    return myLogger.isLoggable(Level.FINER);
  }

  public void trace(@NotNull String message) {
    myLogger.finer(message);
  }

  public void debug(@NotNull String message) {
    myLogger.fine(message);
  }

  public void debug(@Nullable Throwable t) {
    myLogger.log(Level.FINE, "", t);
  }

  public void debug(@NotNull String message, @Nullable Throwable t) {
    myLogger.log(Level.FINE, message, t);
  }

  /** Logs the message followed by the details, each on its own line. */
  public void debug(@NotNull String message, Object @NotNull ... details) {
    if (!myLogger.isLoggable(Level.FINE)) return;
    StringBuilder text = new StringBuilder(message);
    for (Object detail : details) text.append('\n').append(detail);
    myLogger.fine(text.toString());
  }

  public void info(@NotNull String message) {
    myLogger.info(message);
  }

  public void info(@NotNull Throwable t) {
    myLogger.log(Level.INFO, String.valueOf(t.getMessage()), t);
  }

  public void info(@NotNull String message, @Nullable Throwable t) {
    myLogger.log(Level.INFO, message, t);
  }

  public void warn(@NotNull String message) {
    myLogger.warning(message);
  }

  public void warn(@NotNull Throwable t) {
    myLogger.log(Level.WARNING, String.valueOf(t.getMessage()), t);
  }

  public void warn(@NotNull String message, @Nullable Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  public void error(@NotNull String message) {
    myLogger.severe(message);
  }

  public void error(@NotNull Throwable t) {
    myLogger.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
  }

  public void error(@NotNull String message, @Nullable Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }

  public void error(@NotNull String message, Attachment @NotNull ... attachments) {
    StringBuilder text = new StringBuilder(message);
    for (Attachment attachment : attachments) text.append('\n').append(attachment);
    myLogger.severe(text.toString());
  }

  /** Logs an error when {@code value} is false; returns {@code value}. */
  public boolean assertTrue(boolean value, @NotNull Object message) {
    // Unlike the host's Logger, which passes a Throwable with the assertion message to error so
    // the stack trace is logged, this stub logs only the message text.
    if (!value) error("Assertion failed: " + message);
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "");
  }
}
