// Stand-in for the host: the platform ExternalSystemRefreshStatus.
package com.intellij.openapi.externalSystem.autoimport;

public enum ExternalSystemRefreshStatus {
}
