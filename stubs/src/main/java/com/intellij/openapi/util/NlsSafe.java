// Stand-in for the host: the platform NlsSafe.
package com.intellij.openapi.util;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
public @interface NlsSafe {
}
