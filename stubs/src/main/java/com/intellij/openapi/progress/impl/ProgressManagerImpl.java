// Stand-in for the host: ProgressManagerImpl, the host's ProgressManager.
package com.intellij.openapi.progress.impl;

public class ProgressManagerImpl extends CoreProgressManager {
}
