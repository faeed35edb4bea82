// Stand-in for the host: the platform MessageType.
package com.intellij.openapi.ui;

public final class MessageType {
}
