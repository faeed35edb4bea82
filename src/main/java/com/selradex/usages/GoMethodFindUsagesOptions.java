/*
 * Method Find Usages options that add a findBaseMethods flag. The text-occurrences setting is
 * copied from the shared Go options when the object is built, and saveOptions copies it back.
 */
package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

class GoMethodFindUsagesOptions extends FindUsagesOptions {
  public boolean findBaseMethods;

  private final FindUsagesOptions myBaseOptions;

  GoMethodFindUsagesOptions(@NotNull Project project, boolean findBaseMethods) {
    super(project);
    this.findBaseMethods = findBaseMethods;
    myBaseOptions = GoFindUsagesConfiguration.getFindUsagesOptions(project, null);
    //noinspection AssignmentToSuperclassField
    isUsages = true;
    loadOptions();
  }

  public void saveOptions() {
    myBaseOptions.isSearchForTextOccurrences = isSearchForTextOccurrences;
  }

  private void loadOptions() {
    isSearchForTextOccurrences = myBaseOptions.isSearchForTextOccurrences;
  }
}
