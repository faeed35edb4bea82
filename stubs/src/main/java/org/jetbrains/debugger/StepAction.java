// Stand-in for the host: StepAction, how a paused VM goes on.
package org.jetbrains.debugger;

public enum StepAction {
  CONTINUE, IN, OVER, OUT
}
