/*
 * Holds one decoded event from go test's JSON output, bound to its fields through Gson names, and
 * derives the tree node IDs and location URLs the test events processor uses. An event with a test
 * name addresses a test inside a package; one with only a package addresses the package itself.
 */
package com.selradex.testing;

import com.selradex.utils.GoStringUtil;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoTestEvent {
  @SerializedName("Action") @Nullable public String action;
  @SerializedName("Package") @Nullable public String importPath;
  @SerializedName("Test") @Nullable public String testName;
  @SerializedName("Elapsed") public double elapsed;
  @SerializedName("Output") @Nullable public String output;

  /**
   * Exact lowercase match on the raw action; null or unknown text gives null.
   */
  @Nullable
  public GoTestJsonEventsProcessor.Action getAction() {
    if ("run".equals(action)) return GoTestJsonEventsProcessor.Action.RUN;
    if ("fail".equals(action)) return GoTestJsonEventsProcessor.Action.FAIL;
    if ("pass".equals(action)) return GoTestJsonEventsProcessor.Action.PASS;
    if ("skip".equals(action)) return GoTestJsonEventsProcessor.Action.SKIP;
    if ("output".equals(action)) return GoTestJsonEventsProcessor.Action.OUTPUT;
    if ("cont".equals(action)) return GoTestJsonEventsProcessor.Action.CONT;
    if ("pause".equals(action)) return GoTestJsonEventsProcessor.Action.PAUSE;
    return null;
  }

  /**
   * Test nodes are keyed "package#test", with a missing package becoming empty; package nodes are
   * keyed by the import path alone.
   */
  @Nullable
  public String getNodeId() {
    return isTest() ? GoStringUtil.notNullize(importPath) + "#" + testName : importPath;
  }

  /**
   * A test's parent is the named parent test in the same package, or the package when
   * parentTestName is empty; non-test events have no parent.
   */
  @Nullable
  public String getParentNodeId(@Nullable String parentTestName) {
    if (isTest()) {
      return GoStringUtil.isNotEmpty(parentTestName) ? GoStringUtil.notNullize(importPath) + "#" + parentTestName : importPath;
    }
    return null;
  }

  public boolean isTest() {
    return testName != null;
  }

  @NotNull
  public String getPackageLocationString(@NotNull String defaultImportPath) {
    return "gotest://" + GoStringUtil.notNullize(importPath, defaultImportPath) + "#";
  }

  @NotNull
  public String getTestLocationString(@NotNull String defaultImportPath) {
    return getPackageLocationString(defaultImportPath) + GoStringUtil.notNullize(testName);
  }

  @Nullable
  public String getName() {
    return isTest() ? testName : importPath;
  }

  /**
   * Seconds to whole milliseconds, truncated: 1.2345 gives "1234".
   */
  @NotNull
  public String getElapsedTime() {
    return String.valueOf((int)(elapsed * 1000));
  }

  /**
   * An event with neither a test nor a package counts as neither a test nor a package.
   */
  public boolean isPackage() {
    return testName == null && importPath != null;
  }
}
