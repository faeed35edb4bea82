package com.selradex.inspections;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.selradex.intentions.GoAddDotImportAliasIntention;
import com.selradex.GoTestProject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.assertOneOnLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One bad and one good snippet per inspection family, each run through the inspection registered under its short name
 * in a project on a temporary folder with a small GOROOT; then a quick fix and an intention applied to the PSI.
 */
class GoInspectionFamiliesTest {
  @TempDir
  static Path ourDir;
  private static GoTestProject.InspectionRuns ourRuns;

  @BeforeAll
  static void setUp() throws IOException {
    Path goroot = ourDir.resolve("goroot");
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0\n",
      "src/internal/goversion/goversion.go", "package goversion\n\nconst Version = 22\n",
      "src/fmt/print.go", "package fmt\n\nfunc Printf(format string, a ...any) (n int, err error) { return 0, nil }\n",
      "src/time/time.go", "package time\n\ntype Duration int64\n\nconst Second Duration = 1000000000\n",
      "src/io/io.go", "package io\n\ntype Writer interface {\n\tWrite(p []byte) (n int, err error)\n}\n",
      "src/os/file.go", "package os\n\ntype File struct{}\n\nfunc (f *File) Write(b []byte) (n int, err error) { return 0, nil }\n",
      "src/unsafe/unsafe.go", "package unsafe\n\ntype ArbitraryType int\n\ntype Pointer *ArbitraryType\n\nfunc Sizeof(x ArbitraryType) uintptr\n",
      "src/os/file_unix.go", "//go:build unix\n\npackage os\n\nfunc NewFile(fd uintptr) *File { return &File{} }\n"));
    ourRuns = new GoTestProject.InspectionRuns(ourDir, goroot);
  }

  /** Warnings and errors of the annotators registered for Go on the file the last inspection run opened, {@code line: message} each. */
  private static List<String> annotations() {
    List<String> out = new ArrayList<>();
    for (Annotation a : GoTestProject.annotations(ourRuns.file, true)) {
      if (a.getMessage() == null || a.getSeverity().compareTo(HighlightSeverity.WEAK_WARNING) < 0) continue;
      out.add(ourRuns.file.getText().substring(0, a.getStartOffset()).split("\n", -1).length + ": " + a.getMessage());
    }
    return out;
  }

  @Test
  void specChecks() throws IOException {
    assertOneOnLine(4, ourRuns.go("GoSelfAssignment", "package a\n\nfunc f(x int) int {\n\tx = x\n\treturn x\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoSelfAssignment", "package a\n\nfunc f(x, y int) int {\n\tx = y\n\treturn x\n}\n"));
  }

  @Test
  void unused() throws IOException {
    assertOneOnLine(3, ourRuns.go("GoUnusedFunction", "package main\n\nfunc helper() {}\n\nfunc main() {}\n"));
    assertEquals(List.of(), ourRuns.go("GoUnusedFunction", "package main\n\nfunc helper() {}\n\nfunc main() { helper() }\n"));
  }

  @Test
  void namesOfFunctionsAndMethods() throws IOException {
    String text = "package util\n\ntype my_point struct{}\n\nfunc do_twice() {}\n\nfunc (p my_point) move_by() {}\n\nfunc UtilRun() {}\n";
    String snake = "Use camelCase instead of snake_case";
    assertEquals(List.of("3: " + snake, "5: " + snake, "7: " + snake), ourRuns.go("GoSnakeCaseUsage", text));
    // a visitor of top-level declarations still gets a function once
    assertEquals(List.of("9: The name starts with the package name"), ourRuns.go("GoNameStartsWithPackageName", text));
  }

  @Test
  void vet() throws IOException {
    assertOneOnLine(4, ourRuns.go("GoShift", "package a\n\nfunc f(x int8) int8 {\n\treturn x << 9\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoShift", "package a\n\nfunc f(x int8) int8 {\n\treturn x << 7\n}\n"));
  }

  @Test
  void structTags() throws IOException {
    assertOneOnLine(4, ourRuns.go("GoVetStructTag", "package a\n\ntype T struct {\n\tA int `json:a`\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoVetStructTag", "package a\n\ntype T struct {\n\tA int `json:\"a\"`\n}\n"));
  }

  @Test
  void time() throws IOException {
    assertOneOnLine(6, ourRuns.go("GoUnitSpecificDurationSuffix", "package a\n\nimport \"time\"\n\nfunc f() time.Duration {\n\ttimeoutSecs := time.Second\n\treturn timeoutSecs\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoUnitSpecificDurationSuffix", "package a\n\nimport \"time\"\n\nfunc f() time.Duration {\n\ttimeout := time.Second\n\treturn timeout\n}\n"));
    // A variable whose declared type is qualified by its package's name.
    assertOneOnLine(6, ourRuns.go("GoUnitSpecificDurationSuffix", "package a\n\nimport \"time\"\n\nfunc f() time.Duration {\n\tvar timeoutSecs time.Duration = time.Second\n\treturn timeoutSecs\n}\n"));
  }

  @Test
  void fmtStrings() throws IOException {
    assertEquals(List.of("6: Part 2 of placeholder (%d) needs argument #2, but the call has 1 arguments",
                         "7: Argument '\"s\"' has the type 'untyped string', which does not fit placeholder (%d)"),
                 ourRuns.go("GoPrintFunctions", "package a\n\nimport \"fmt\"\n\nfunc f() {\n\tfmt.Printf(\"%d %d\\n\", 1)\n\tfmt.Printf(\"%d\\n\", \"s\")\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoPrintFunctions", "package a\n\nimport \"fmt\"\n\nfunc f() {\n\tfmt.Printf(\"%d %d\\n\", 1, 2)\n}\n"));
  }

  @Test
  void buildTags() throws IOException {
    assertOneOnLine(3, ourRuns.go("GoBuildTag", "package a\n\n// +build linux\n"));
    // the fix places the line before the package clause
    assertEquals("// +build linux\n\npackage a\n\n", ourRuns.fix(0));
    assertEquals(List.of(), ourRuns.go("GoBuildTag", "//go:build linux\n\npackage a\n"));
  }

  @Test
  void goBuildDirectiveAgainstPlusBuildLines() throws IOException {
    ourRuns.go("GoBuildTag", "//go:build go1.1\n// +build go1.2\n\npackage a\n");
    assertOneOnLine(1, annotations());
    // Without +build lines there is nothing to mismatch; the copyright comment is none.
    ourRuns.go("GoBuildTag", "// Copyright\n\n//go:build go1.1\n\npackage a\n");
    assertEquals(List.of(), annotations());
  }

  @Test
  void builtinPlaceholderTypesAcceptAnyArgument() throws IOException {
    ourRuns.go("GoSelfAssignment", "package a\n\nimport \"unsafe\"\n\nfunc f(b []byte, s string, m map[any]struct{}) []byte {\n\tdelete(m, 1)\n\tcopy(b, s)\n\t_ = unsafe.Sizeof(s)\n\treturn append(b, 1)\n}\n");
    assertEquals(List.of(), annotations());
    // unsafe.Pointer's *ArbitraryType is no "any type": converting to it is not redundant.
    assertEquals(List.of(), ourRuns.go("GoRedundantConversion", "package a\n\nimport \"unsafe\"\n\nfunc g(i int) unsafe.Pointer {\n\treturn unsafe.Pointer(&i)\n}\n"));
  }

  @Test
  void unixTagSelectsStdlibFiles() throws IOException {
    // As os.Stderr is: os.NewFile is declared only in a file built for the "unix" tag.
    ourRuns.go("GoSelfAssignment", "package a\n\nimport (\n\t\"io\"\n\t\"os\"\n)\n\nfunc out(w io.Writer) io.Writer {\n\tif w == nil {\n\t\treturn os.NewFile(2)\n\t}\n\treturn w\n}\n");
    assertEquals(List.of(), annotations());
  }

  @Test
  void fileLeftOutByBuildConstraintIsNoPartOfPackage() throws IOException {
    // The SDK is go1.22, so old.go is not built: its f neither clashes with nor is unused beside new.go's.
    assertEquals(List.of(), ourRuns.problems("GoUnusedFunction", "old.go", Map.of("old.go", "//go:build !go1.8\n\npackage a\n\nfunc f() {}\n",
                                                                          "new.go", "package a\n\nfunc f() {}\n\nvar _ = f\n")));
    assertEquals(List.of(), annotations());
  }

  @Test
  void nilnessJoinsBothBranchesOfIf() throws IOException {
    String shape = "package a\n\nfunc g() any { return nil }\n\nfunc f() any {\n\tx := g()\n\tif x != nil {\n\t\t%s\n\t}\n\tif x == nil {\n\t\treturn 1\n\t}\n\treturn x\n}\n";
    // Only the false branch reaches the second if: x is nil there.
    assertOneOnLine(10, ourRuns.go("GoNilness", String.format(shape, "return x")));
    assertEquals(List.of(), ourRuns.go("GoNilness", String.format(shape, "println()")));
  }

  @Test
  void returnOfUnknownTypeCountsAsValue() throws IOException {
    ourRuns.go("GoSelfAssignment", "package a\n\nfunc f() int {\n\treturn x\n}\n");
    assertEquals(List.of("4: Unresolved reference 'x'"), annotations());
  }

  @Test
  void goMod() throws IOException {
    String mod = "module example.com/a\n\ngo 1.22\n\nrequire example.com/b v1.0.0\n";
    assertOneOnLine(5, ourRuns.problems("VgoUnusedDependency", "go.mod", Map.of("go.mod", mod, "a.go", "package a\n")));
    // Without the go tool no module is known, so a required module never resolves: the good file requires none.
    assertEquals(List.of(), ourRuns.problems("VgoUnusedDependency", "go.mod",
                                     Map.of("go.mod", "module example.com/a\n\ngo 1.22\n", "a.go", "package a\n")));
  }

  @Test
  void quickFixDeletesSelfAssignedPair() throws IOException {
    assertOneOnLine(4, ourRuns.go("GoSelfAssignment", "package a\n\nfunc f(a, b int) int {\n\ta, b = a, 2\n\treturn a + b\n}\n"));
    assertEquals("package a\n\nfunc f(a, b int) int {\n\tb = 2\n\treturn a + b\n}\n", ourRuns.fix(0));
  }

  @Test
  void intentionAddsDotImport() throws IOException {
    // Opened through an inspection run that finds nothing.
    assertEquals(List.of(), ourRuns.go("GoSelfAssignment", "package a\n\nimport \"fmt\"\n\nfunc f() {\n\tfmt.Printf(\"x\")\n}\n"));
    PsiElement path = ourRuns.file.findElementAt(ourRuns.file.getText().indexOf("\"fmt\"") + 1);
    GoAddDotImportAliasIntention intention = new GoAddDotImportAliasIntention();
    assertTrue(ApplicationManager.getApplication().runReadAction((Computable<Boolean>)() -> intention.isAvailable(ourRuns.project, null, path)));
    WriteCommandAction.runWriteCommandAction(ourRuns.project, () -> intention.invoke(ourRuns.project, null, path));
    assertEquals("package a\n\nimport . \"fmt\"\n\nfunc f() {\n\tPrintf(\"x\")\n}\n", ourRuns.file.getText());
  }
}
