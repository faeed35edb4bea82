// Stand-in for the host: the platform ZipUtil.
package com.intellij.platform.templates.github;

public final class ZipUtil {
}
