// Stand-in for the host: the progress of one run of the background highlighter.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class DaemonProgressIndicator extends ProgressIndicatorBase {
}
