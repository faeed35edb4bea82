package com.selradex.execution.testing.table;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Represents the smallest unit of table tests, a single subtest. */
public class GoTableTestDataEntry {
  /**
   * Immutable value holder; all three fields are set once in the constructor and never reassigned.
   */
  @NotNull private final String myTestName;
  @NotNull private final String myTestFullName;
  @NotNull private final PsiElement myTestDataElement; // The element holding the test data.

  public GoTableTestDataEntry(@NotNull final String testName, @NotNull final String testFullName,
                              @NotNull final PsiElement testDataElement) {
    myTestName = testName;
    myTestFullName = testFullName;
    myTestDataElement = testDataElement;
  }

  /**
   * This is the name of the subtest, as used in the parent test run.
   */
  @NotNull
  public String getTestName() {
    return myTestName;
  }

  /**
   * This is the full name of this subtest.
   */
  @NotNull
  public String getTestFullName() {
    return myTestFullName;
  }

  /**
   * This is the element holding the test data of this test.
   *
   * @return The element holding this test's data structure.
   * Useful to resolve test data elements back to test entries.
   * @see GoTableTestFunctionInfo#getTestDataElementByFullTestName(java.lang.String)
   * @see GoTableTestFunctionInfo#getFullTestNameByTestDataElement(com.intellij.psi.PsiElement)
   */
  @Nullable
  public PsiElement getTestDataElement() {
    // Although declared @Nullable, this returns the constructor argument, which is annotated
    // @NotNull.
    return myTestDataElement;
  }
}
