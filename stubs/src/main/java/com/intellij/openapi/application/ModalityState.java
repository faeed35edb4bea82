// Stand-in for the host: ModalityState, which dialogs must close before an invokeLater runnable runs.
package com.intellij.openapi.application;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/** The stand-in host shows no modal dialogs, so every state lets runnables run at once. */
public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String myName;

  private ModalityState(@NotNull String name) {
    myName = name;
  }

  public static @NotNull ModalityState any() {
    return ANY;
  }

  public static @NotNull ModalityState current() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState stateForComponent(@NotNull Component component) {
    return NON_MODAL;
  }

  @Override
  public String toString() {
    return myName;
  }
}
