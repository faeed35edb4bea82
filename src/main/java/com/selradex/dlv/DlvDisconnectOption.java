package com.selradex.dlv;

/**
 * Defines disconnect option
 */
public enum DlvDisconnectOption {
  /**
   * Selects what happens to the debuggee when the debugger disconnects.
   */
  KILL,
  DETACH,
  LEAVE_RUNNING
}
