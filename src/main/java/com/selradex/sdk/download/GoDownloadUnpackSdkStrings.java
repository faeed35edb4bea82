/*
 * Names and URLs a downloader needs for one SDK; the os-aware overloads fall back to the
 * deprecated forms, which return empty strings unless overridden.
 */
package com.selradex.sdk.download;

public interface GoDownloadUnpackSdkStrings {
  String getSdkName();
  String unpackedDirectoryName();
  @Deprecated
  default String getFileExtension() {
    return "";
  }
  default String getFileExtension(String os) {
    return getFileExtension();
  }
  @Deprecated
  default String getFileName(String version) {
    return "";
  }
  default String getFileName(String version, String os, String arch) {
    return getFileName(version);
  }
  String getDownloadUrl(String fileName);
  String getChecksumUrl(String fileName);
}
