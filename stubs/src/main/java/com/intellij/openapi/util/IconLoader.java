// Stand-in for the host: the platform IconLoader.
package com.intellij.openapi.util;

public final class IconLoader {
}
