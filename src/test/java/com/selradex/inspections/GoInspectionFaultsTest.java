/*
 * Runs chosen Go inspections of the plugin on short snippets in one shared project and asserts the
 * lines they flag, the messages they give and the file text left by the first quick fix. setUp
 * builds the temporary folder, the small Go root and the InspectionRuns object once, and every
 * test reuses them. Tests depend on that object's last opened file: definitions reads
 * ourRuns.file, which is whatever the latest go call opened. Most tests format one template two
 * ways, a form that must be reported and a nearly identical one that must not.
 */
package com.selradex.inspections;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoTypeSpec;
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
 * Inspections and quick fixes that gave wrong results, run through the registered inspections in a project
 * with a small GOROOT of their own (sync, errors, os and strconv); the printf messages are checked by
 * GoInspectionFamiliesTest.fmtStrings.
 */
class GoInspectionFaultsTest {
  @TempDir
  static Path ourDir;
  /**
   * Assigned once in setUp; every go, problems and fix call goes through it, so each test sees the
   * file the previous call opened.
   */
  private static GoTestProject.InspectionRuns ourRuns;

  @BeforeAll
  static void setUp() throws IOException {
    // The Go root sits inside the shared temporary folder, beside the project files the runs
    // write.
    Path goroot = ourDir.resolve("goroot");
    // Each key is a path under goroot and each value its content; VERSION marks the SDK as 1.22,
    // and the stub packages declare just what the snippets use: sync.Mutex with pointer-receiver
    // Lock and Unlock, errors.As, os.PathError with a pointer-receiver Error, and strconv.Itoa for
    // the conversion's quick fix.
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0\n",
      "src/sync/mutex.go", "package sync\n\ntype Locker interface {\n\tLock()\n\tUnlock()\n}\n\ntype Mutex struct{ state int32 }\n\n" +
                           "func (m *Mutex) Lock() {}\n\nfunc (m *Mutex) Unlock() {}\n",
      "src/errors/wrap.go", "package errors\n\nfunc As(err error, target any) bool { return false }\n",
      "src/os/error.go", "package os\n\ntype PathError struct{ Op string }\n\nfunc (e *PathError) Error() string { return e.Op }\n",
      "src/strconv/itoa.go", "package strconv\n\nfunc Itoa(i int) string { return \"\" }\n"));
    // Built only after the Go root is written, since the runs are given its path.
    ourRuns = new GoTestProject.InspectionRuns(ourDir, goroot);
  }

  /** Names that the registered definitions searches find for the type spec of the last run's file. */
  @SuppressWarnings("unchecked")
  private static List<String> definitions(String typeName) {
    // PSI may only be read inside a read action, so the lookup and all searches run in one, and
    // the list comes back through Computable.
    return ApplicationManager.getApplication().runReadAction((Computable<List<String>>)() -> {
      // Takes the first type spec in the last run's file whose name matches; orElseThrow fails the
      // test at once if no such type is declared there.
      GoTypeSpec spec = PsiTreeUtil.findChildrenOfType(ourRuns.file, GoTypeSpec.class).stream()
        .filter(s -> typeName.equals(s.getName())).findFirst().orElseThrow();
      List<String> out = new ArrayList<>();
      // Calls each executor registered for definitionsScopedSearch directly with parameters built
      // from the spec; every name reported is appended, so duplicates would appear and the order
      // follows the registered extensions.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.definitionsScopedSearch")) {
        ((QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters>)extension.getInstance())
          .execute(new DefinitionsScopedSearch.SearchParameters(spec), found -> out.add(found.getName()));
      }
      // An empty list means no executor reported anything.
      return out;
    });
  }

  @Test
  void pointerReceiverMethodsCountOnlyForPointers() throws IOException {
    // The slot is f's parameter type: a T value copies the Mutex held in its field and is flagged
    // on the func line, while *T copies only a pointer.
    String lock = "package a\n\nimport \"sync\"\n\ntype T struct {\n\tmu sync.Mutex\n}\n\nfunc f(t %s) {}\n";
    assertOneOnLine(9, ourRuns.go("GoVetCopyLock", String.format(lock, "T")));
    assertEquals(List.of(), ourRuns.go("GoVetCopyLock", String.format(lock, "*T")));

    // errors.As wants a pointer to the target; pe is already *os.PathError, so passing pe is
    // reported on the return line, and &pe, a **os.PathError, is not.
    String as = "package a\n\nimport (\n\t\"errors\"\n\t\"os\"\n)\n\nfunc f(err error) bool {\n\tvar pe *os.PathError\n\treturn errors.As(err, %s)\n}\n";
    assertOneOnLine(10, ourRuns.go("GoErrorsAs", String.format(as, "pe")));
    assertEquals(List.of(), ourRuns.go("GoErrorsAs", String.format(as, "&pe")));

    // Circle has Area only on *Circle; this run reports nothing and serves to open the file for
    // the definitions searches below.
    assertEquals(List.of(), ourRuns.go("GoSelfAssignment", "package a\n\ntype Shape interface {\n\tArea() int\n}\n\ntype Circle struct{}\n\n" +
                                                   "func (c *Circle) Area() int { return 0 }\n"));
    // The searches must link the pair both ways even though the method has a pointer receiver:
    // Shape finds Circle, and Circle finds Shape.
    assertEquals(List.of("Circle"), definitions("Shape"));
    assertEquals(List.of("Shape"), definitions("Circle"));
  }

  @Test
  void deferredRecover() throws IOException {
    // recover called directly as the deferred call is reported; called inside a deferred function
    // literal it is not.
    assertOneOnLine(4, ourRuns.go("GoDeferGo", "package a\n\nfunc f() {\n\tdefer recover()\n}\n"));
    assertEquals(List.of(), ourRuns.go("GoDeferGo", "package a\n\nfunc f() {\n\tdefer func() { recover() }()\n}\n"));
  }

  @Test
  void redundantNamedElementTypeAndItsFix() throws IOException {
    // The three slots hold the element type repeated inside composite literals: in a slice of
    // Point, as a map value of Point, and as &Point in a slice of *Point; the outer type implies
    // each one.
    String shape = "package a\n\ntype Point struct{ X, Y int }\n\nvar ps = []Point{%s{1, 2}}\nvar m = map[string]Point{\"a\": %s{}}\n" +
                   "var pp = []*Point{%s{}}\n";
    List<String> problems = ourRuns.go("GoRedundantTypeDeclInCompositeLit", String.format(shape, "Point", "Point", "&Point"));
    // Keeps only the number before each ':' so that just the lines are compared; the full problem
    // list becomes the failure message.
    assertEquals(List.of(5, 6, 7), problems.stream().map(p -> Integer.parseInt(p.substring(0, p.indexOf(':')))).toList(), problems.toString());
    // The result equals the template with all three slots empty, so the first quick fix removes
    // every redundant type and not only the first one.
    assertEquals(String.format(shape, "", "", ""), ourRuns.fix(0));
    // The emptied text is run again to show that the result draws no report of its own.
    assertEquals(List.of(), ourRuns.go("GoRedundantTypeDeclInCompositeLit", String.format(shape, "", "", "")));
  }

  @Test
  void intToStringMessagesNameTheTypes() throws IOException {
    // Both conversions are on one line; the second message names the defined type ID with its
    // underlying int64 in parentheses.
    assertEquals(List.of("5: Conversion from int to string yields a string of one rune, not a string of digits",
                         "5: Conversion from ID (int64) to string yields a string of one rune, not a string of digits"),
                 ourRuns.go("GoVetIntToStringConversion", "package a\n\ntype ID int64\n\nfunc f(i int, id ID) (string, string) { return string(i), string(id) }\n"));
  }

  @Test
  void itoaFixImportsStrconv() throws IOException {
    // The snippet imports nothing, so the quick fix must both rewrite the conversion and add the
    // import.
    assertOneOnLine(3, ourRuns.go("GoVetIntToStringConversion", "package a\n\nfunc f(i int) string { return string(i) }\n"));
    String text = ourRuns.fix(0);
    // Checked by containment rather than exact text, leaving the layout of the added import open;
    // the text is the failure message.
    assertTrue(text.contains("import \"strconv\"") && text.contains("return strconv.Itoa(i)"), text);
  }

  @Test
  void deleteUnusedFunctionAndType() throws IOException {
    // Only helper is reported; main in package main is not.
    assertOneOnLine(5, ourRuns.go("GoUnusedFunction", "package main\n\nfunc main() {}\n\nfunc helper() {}\n"));
    // The function goes together with the blank line before it, so the file ends right after main.
    assertEquals("package main\n\nfunc main() {}\n", ourRuns.fix(0));
    // A type alone in its declaration goes with the declaration; one of a group goes alone.
    assertEquals(List.of("3: Unused type '#ref'", "6: Unused type '#ref'"),
                 ourRuns.go("GoUnusedType", "package a\n\ntype unused struct{}\n\ntype (\n\tgone int\n\tUsed int\n)\n"));
    // The expected text lacks both unused types: unused with its whole declaration and gone out of
    // its group, while the parentheses stay around Used.
    assertEquals("package a\n\ntype (\n\tUsed int\n)\n", ourRuns.fix(0));
  }

  @Test
  void preferNilSliceFix() throws IOException {
    // s := []int{} makes an empty slice that is not nil; the expected result declares s with var,
    // which leaves it nil.
    assertOneOnLine(4, ourRuns.go("GoPreferNilSlice", "package a\n\nfunc f() []int {\n\ts := []int{}\n\treturn s\n}\n"));
    assertEquals("package a\n\nfunc f() []int {\n\tvar s []int\n\treturn s\n}\n", ourRuns.fix(0));
  }
}
