// Stand-in for the host: the platform ExternalSystemProjectAware.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemProjectAware {
}
