/*
 * Three constants, ASK, LEAVE and STOP, with no attached behaviour.
 */
package com.selradex.execution;

public enum DlvRemoteDebugDisconnectOption {
  ASK, LEAVE, STOP
}
