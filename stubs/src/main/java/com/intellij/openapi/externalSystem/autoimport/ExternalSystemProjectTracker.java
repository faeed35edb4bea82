// Stand-in for the host: the platform ExternalSystemProjectTracker.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemProjectTracker {
}
