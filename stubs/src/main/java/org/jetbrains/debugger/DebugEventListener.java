// Stand-in for the host: DebugEventListener, told of what happens in a debugged VM.
package org.jetbrains.debugger;

public interface DebugEventListener {
}
