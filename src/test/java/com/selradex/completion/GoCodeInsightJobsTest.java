/*
 * Runs rename, completion and formatting through the Go plug-in on one GOPATH-style project that
 * setUp builds once for the whole class in a shared temporary directory. setUp writes package
 * "app" with one file per scenario, a package "geo" beside it and a small GOROOT, then opens and
 * indexes the project and keeps it in static fields. The helper file() and every test read from
 * those fields. Each test works on its own file, and the rename tests change their files in place.
 * secondCompletionOffersFunctionsTakingTheQualifier opens a separate project with its own SDK.
 */
package com.selradex.completion;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.GoTestProject;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Code insight jobs (rename, completion, formatting, ...) through the plug-in as the stand-in host runs them. */
class GoCodeInsightJobsTest {
  /**
   * helper() appears three times across two lines, so the rename test checks every call site at
   * once through MAIN.replace.
   */
  private static final String MAIN = String.join("\n",
    "package main",
    "",
    "func main() {",
    "  println(helper())",
    "  s := helper() + helper()",
    "  println(s)",
    "}",
    "");
  /**
   * The caret goes after "    re" inside the err check, where n and err are in scope and load
   * returns (int, error); the test expects both "return" and "return 0, err" to be offered there.
   */
  private static final String COMP = String.join("\n",
    "package main",
    "",
    "func load() (int, error) {",
    "  n, err := parse()",
    "  if err != nil {",
    "    re",
    "  }",
    "  return n, nil",
    "}",
    "",
    "func parse() (int, error) { return 0, nil }",
    "");
  /**
   * helper is the only function in helper.go, so findChildOfType in the rename test lands on it.
   */
  private static final String HELPER = "package main\n\nfunc helper() string { return \"\" }\n";
  /**
   * Each incomplete line ("  na" in the method with receiver s, "  pa" after the local part) is
   * located by its text followed by a newline, so each typed prefix must end exactly one line.
   */
  private static final String SERVER = String.join("\n",
    "package main",
    "",
    "type Server struct {",
    "  name string",
    "}",
    "",
    "func (s *Server) run() {",
    "  na",
    "}",
    "",
    "func tally() {",
    "  part := 1",
    "  pa",
    "  println(part)",
    "}",
    "");
  /**
   * Wrong spacing, wrong braces and no indentation, so reformatting has something to change on
   * every line.
   */
  private static final String TIDY = "package main\nfunc  tidy( a int,\nb int){\nx:=1+2\nif x>1{\nprintln( x )\n}\n}\n";
  /**
   * Three blank lines after the package clause and unaligned field types, so the formatter's
   * one-blank-line limit and column alignment are both checked.
   */
  private static final String RECORD = "package main\n\n\n\ntype Record struct {\nName string // name\n  LongerName int\n}\n";
  /**
   * The caret goes right after "p.", before z; Point comes from package geo, which also has
   * unexported members.
   */
  private static final String GEO = "package main\n\nimport \"geo\"\n\nfunc show(p geo.Point) {\n\tp.z\n}\n";
  private static final String NUM = "package main\n\ntype Num int\n\nfunc twice(n Num) Num { return n * 2 }\n\nfunc use() {\n\tx := Num(1)\n\tx.t\n}\n";
  /**
   * Base appears as a type name, an embedded field, a return type and the selector o.Base, so
   * replacing every occurrence with Core is the expected result of the rename.
   */
  private static final String EMBED = "package main\n\ntype Base struct{}\n\ntype Outer struct {\n\tBase\n}\n\nfunc use(o Outer) Base {\n\treturn o.Base\n}\n";

  @TempDir
  static Path ourDir;
  private static ProjectImpl ourProject;
  /**
   * The directory ourDir/src/app; file() resolves file names against it.
   */
  private static VirtualFile ourRoot;

  @BeforeAll
  static void setUp() throws Exception {
    // ourDir/src is a library root (a GOPATH source directory), so the package has the import path "app".
    Path dir = ourDir.resolve("src/app");
    GoTestProject.write(dir, Map.of("main.go", MAIN, "helper.go", HELPER, "comp.go", COMP,
                                    "server.go", SERVER, "embed.go", EMBED, "tidy.go", TIDY, "record.go", RECORD, "geo.go", GEO));
    GoTestProject.write(ourDir.resolve("src/geo"), Map.of("point.go", "package geo\n\ntype Point struct {\n\tX   int\n\ttag string\n}\n\n" +
                                                                      "func (p Point) Len() int { return p.X }\n\nfunc (p Point) norm() {}\n"));
    Path goroot = ourDir.resolve("goroot");
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0",
      "src/builtin/builtin.go", "package builtin\n\ntype error interface {\n  Error() string\n}\n"));

    ourProject = (ProjectImpl)GoTestProject.open("app", dir, dir, goroot).getProject();
    ourRoot = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    // ourRoot's parent is ourDir/src, which holds both app and geo, so registering it lets
    // geo.go's import of "geo" resolve.
    GoProjectLibrariesService.getInstance(ourProject).setLibraryRootUrls(List.of(ourRoot.getParent().getUrl()));
    // a GOPATH project: the modules integration that opening a folder turns on is off
    VgoProjectSettings.getInstance(ourProject).setIntegrationEnabled(false);
    // Indexes app, geo and the GOROOT sources before any test reads PSI.
    GoTestProject.index(ourProject, dir, ourDir.resolve("src/geo"), goroot.resolve("src"));
  }

  private static PsiFile file(String name) {
    return read(() -> PsiManager.getInstance(ourProject).findFile(ourRoot.findChild(name)));
  }

  @Test
  void renameChangesFunctionAndCalls() {
    PsiFile helper = file("helper.go");
    GoFunctionDeclaration function = read(() -> PsiTreeUtil.findChildOfType(helper, GoFunctionDeclaration.class));
    assertNotNull(function);
    // The two false flags turn off searching in comments and in plain text occurrences, so only
    // real references are renamed.
    new RenameProcessor(ourProject, function, "assist", false, false).run();
    // file() is called again so the text reflects the PSI after the rename.
    assertEquals("package main\n\nfunc assist() string { return \"\" }\n", read(() -> file("helper.go").getText()));
    assertEquals(MAIN.replace("helper()", "assist()"), read(() -> file("main.go").getText()));
  }

  @Test
  void renameOfEmbeddedTypeRenamesFieldAndItsUses() {
    // The registered GoRenameAnonymousFieldProcessor adds the embedded field, so o.Base follows the type.
    PsiFile embed = file("embed.go");
    // Base is declared before Outer, so the first GoTypeSpec is Base.
    GoTypeSpec base = read(() -> PsiTreeUtil.findChildOfType(embed, GoTypeSpec.class));
    assertNotNull(base);
    new RenameProcessor(ourProject, base, "Core", false, false).run();
    assertEquals(EMBED.replace("Base", "Core"), read(() -> file("embed.go").getText()));
  }

  @Test
  void completionOffersReturnOfErrorVariableInScope() {
    List<String> items = complete("comp.go", COMP, "    re");
    assertTrue(items.contains("return"), items.toString());
    assertTrue(items.contains("return 0, err"), items.toString());
  }

  @Test
  void completionOffersLocalVariableFunctionOfPackageAndFieldThroughReceiver() {
    List<String> items = complete("server.go", SERVER, "  pa");
    assertTrue(items.contains("part"), items.toString());
    assertTrue(items.contains("parse"), items.toString());
    // in a method, the receiver's field
    items = complete("server.go", SERVER, "  na");
    assertTrue(items.contains("s.name"), items.toString());
  }

  @Test
  void completionOnAValueOfAnotherPackagesTypeLeavesOutItsUnexportedMembers() {
    PsiFile psiFile = file("geo.go");
    // The offset lands after "p.", where z begins, and an empty prefix asks for every member. Only
    // Len and X are expected, because tag and norm are unexported in geo.
    int offset = GEO.indexOf("p.z") + 2;
    assertEquals(List.of("Len", "X"), GoTestProject.complete(psiFile, read(() -> psiFile.findElementAt(offset)), offset, ""));
  }

  @Test
  void secondCompletionOffersFunctionsTakingTheQualifier() throws Exception {
    Path app = ourDir.resolve("num");
    Path goroot = ourDir.resolve("goroot19");
    GoTestProject.write(app, Map.of("num.go", NUM));
    // as in Go 1.19's testdata: T's parameters are missing
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19", "src/cmd/compile/internal/types2/testdata/fixedbugs/issue47996.go",
                                       "package p\n\nfunc T [P] m () {}\n"));
    // a project reopened with its SDK set: none is guessed from the PATH (its GOROOT would be indexed whole)
    ProjectImpl project = (ProjectImpl)GoTestProject.module("num", app, app).getProject();
    // The SDK home is set before openProject so that opening has one already and does not pick one
    // from the PATH.
    ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(project).setSdkHomePath(goroot.toString()));
    ProjectManager.getInstance().openProject(project);
    GoTestProject.index(project, app, goroot.resolve("src"));
    PsiFile num = read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(app.resolve("num.go").toFile())));
    // Offset is just after "t", and the element before it is that t, which is also passed as the
    // prefix.
    int offset = NUM.indexOf("x.t") + 3;
    // T, which the parser leaves without a signature, is no candidate and doesn't end the list
    assertEquals(List.of("twice"), GoTestProject.complete(num, read(() -> num.findElementAt(offset - 1)), offset, "t", 2));
  }

  /** The lookup strings that the registered Go contributors offer at the end of the given line. */
  private static List<String> complete(String name, String text, String typed) {
    PsiFile psiFile = file(name);
    // For "  pa" in SERVER, the offset is the index of "  pa\n" plus 4, which is the end of the
    // line. The element at offset - 1 is the "a" of pa, and the trimmed prefix passed on is "pa".
    int offset = text.indexOf(typed + "\n") + typed.length();
    return GoTestProject.complete(psiFile, read(() -> psiFile.findElementAt(offset - 1)), offset, typed.trim());
  }

  private static String reformat(String name) {
    PsiFile file = file(name);
    // Reformats the file in place inside a write action, so calling it a second time on the same
    // file starts from already formatted text.
    ApplicationManager.getApplication().runWriteAction(() -> CodeStyleManager.getInstance(ourProject).reformat(file));
    return read(file::getText);
  }

  @Test
  void formattingGivesGofmtLayout() {
    // Tabs, as gofmt indents, are the Go code style's default, without any setting; a continuation line takes one.
    assertEquals("package main\n\nfunc tidy(a int,\n\tb int) {\n\tx := 1 + 2\n\tif x > 1 {\n\t\tprintln(x)\n\t}\n}\n", reformat("tidy.go"));
    // Struct fields are indented, their types aligned, and blank lines limited to one.
    assertEquals("package main\n\ntype Record struct {\n\tName       string // name\n\tLongerName int\n}\n", reformat("record.go"));
  }
}
