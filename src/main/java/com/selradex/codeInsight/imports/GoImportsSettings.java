/*
 * Holds the per-project Go import preferences: a sorted list of excluded package paths and three
 * on/off switches. The modification count goes up only when a value really changes, so callers can
 * spot edits by comparing counts. Instances come from the project's settings storage through
 * getInstance. Every setter compares before it writes, so setting the current value again leaves
 * the count unchanged.
 */
package com.selradex.codeInsight.imports;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.ArrayUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportsSettings extends SimpleModificationTracker {
  /**
   * Kept sorted by setExcludedPackages; isExcluded scans the whole array, so the order only
   * matters for equality checks.
   */
  private String[] myExcludedPackages = ArrayUtil.EMPTY_STRING_ARRAY;
  private boolean myShowImportPopup = true;
  private boolean myAddUnambiguousImportsOnTheFly = true;
  private boolean myOptimizeImportsOnTheFly = true;

  public GoImportsSettings() {}

  public static GoImportsSettings getInstance(Project project) {
    return GoImportsSettingsStorage.getInstance(project).getSettings();
  }

  public String[] getExcludedPackages() {
    return myExcludedPackages;
  }

  public void setExcludedPackages(String... excludedPackages) {
    // The check runs before sorting, so passing the stored elements in another order still counts
    // as a change: with {"a","b"} stored, passing {"b","a"} is unequal, gets sorted back to
    // {"a","b"}, and still bumps the count.
    if (!Arrays.equals(excludedPackages, myExcludedPackages)) {
      // Sorts a copy rather than the caller's array.
      excludedPackages = ArrayUtil.copyOf(excludedPackages);
      Arrays.sort(excludedPackages);
      myExcludedPackages = excludedPackages;
      incModificationCount();
    }
  }

  public boolean isExcluded(@Nullable String importPath) {
    if (importPath == null) return false;
    for (String pkg : myExcludedPackages) {
      // With strict set to false, a path matches itself or anything beneath it: an entry "x/foo"
      // excludes "x/foo" and "x/foo/bar" but not "x/foobar".
      if (FileUtil.isAncestor(pkg, importPath, false)) {
        return true;
      }
    }
    return false;
  }

  public void excludePath(@NotNull String importPath) {
    // Duplicates are not filtered: appending a path that is already present makes the array longer
    // and unequal, so the copy is stored and the count goes up.
    setExcludedPackages(ArrayUtil.append(myExcludedPackages, importPath));
  }

  public boolean isShowImportPopup() {
    return myShowImportPopup;
  }

  public void setShowImportPopup(boolean showImportPopup) {
    if (showImportPopup != myShowImportPopup) {
      myShowImportPopup = showImportPopup;
      incModificationCount();
    }
  }

  public boolean isAddUnambiguousImportsOnTheFly() {
    return myAddUnambiguousImportsOnTheFly;
  }

  public void setAddUnambiguousImportsOnTheFly(boolean addUnambiguousImportsOnTheFly) {
    if (myAddUnambiguousImportsOnTheFly != addUnambiguousImportsOnTheFly) {
      myAddUnambiguousImportsOnTheFly = addUnambiguousImportsOnTheFly;
      incModificationCount();
    }
  }

  public boolean isOptimizeImportsOnTheFly() {
    return myOptimizeImportsOnTheFly;
  }

  public void setOptimizeImportsOnTheFly(boolean optimizeImportsOnTheFly) {
    if (myOptimizeImportsOnTheFly != optimizeImportsOnTheFly) {
      myOptimizeImportsOnTheFly = optimizeImportsOnTheFly;
      incModificationCount();
    }
  }
}
