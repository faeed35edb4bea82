// Stand-in for the host: the platform ExternalSystemProjectListener.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemProjectListener {
}
