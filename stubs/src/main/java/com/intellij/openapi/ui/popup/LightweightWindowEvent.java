// Stand-in for the host: the platform LightweightWindowEvent.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
}
