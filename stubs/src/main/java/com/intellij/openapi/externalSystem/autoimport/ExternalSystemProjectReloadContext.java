// Stand-in for the host: the platform ExternalSystemProjectReloadContext.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemProjectReloadContext {
}
