// Stand-in for the host: the platform ExternalSystemProjectId.
package com.intellij.openapi.externalSystem.autoimport;

public final class ExternalSystemProjectId {
}
