// Stand-in for the host: the platform DownloadUtil.
package com.intellij.platform.templates.github;

public final class DownloadUtil {
}
