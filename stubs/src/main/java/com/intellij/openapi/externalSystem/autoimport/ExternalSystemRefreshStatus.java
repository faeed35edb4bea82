// Stand-in for the host: ExternalSystemRefreshStatus, how a reload of an external project ended.
package com.intellij.openapi.externalSystem.autoimport;

public enum ExternalSystemRefreshStatus {
  SUCCESS, FAILURE, CANCEL
}
