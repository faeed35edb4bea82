// Stand-in for the host: the platform IntObjectMap.
package com.intellij.application.options.codeStyle.arrangement.util;

public class IntObjectMap<V> {
}
