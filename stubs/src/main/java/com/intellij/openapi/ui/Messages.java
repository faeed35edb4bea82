// Stand-in for the host: the platform Messages.
package com.intellij.openapi.ui;

public class Messages {
}
