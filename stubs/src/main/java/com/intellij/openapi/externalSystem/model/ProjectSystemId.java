// Stand-in for the host: the platform ProjectSystemId.
package com.intellij.openapi.externalSystem.model;

public final class ProjectSystemId {
}
