/*
 * Resolves references and computes expression types in a two-file main package that imports
 * strings from a small GOROOT kept as a test resource. setUp writes the files, opens the project
 * with that GOROOT as SDK, indexes the app and GOROOT/src, and keeps the PSI of main.go. Tests
 * point at code by text. offset finds a name after a context string, resolve follows the reference
 * there and checks the target's name and file, and typeOf climbs to the expression covering the
 * text and returns the presentation of its type. All PSI access runs inside read.
 */
package com.selradex.psi;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.selradex.GoTestProject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Resolve and types through the plug-in as the stand-in host runs it: a project on a folder, a small GOROOT. */
class GoResolveTest {
  /**
   * Tests locate code by the first occurrence of a substring, so adding text here can move a
   * context onto an earlier match.
   */
  private static final String MAIN = String.join("\n",
    "package main",
    "",
    "import \"strings\"",
    "",
    "type Inner struct{}",
    "func (Inner) Hello() int { return 1 }",
    "type Outer struct{ Inner }",
    "type Box[T any] struct{ v T }",
    "func (b Box[T]) Get() T { return b.v }",
    "",
    "func main() {",
    "  count := 1",
    "  println(count)",
    "  println(helper())",
    "  println(strings.ToUpper(\"a\"))",
    "  var in Inner",
    "  var o Outer",
    "  var bx Box[int]",
    "  println(7, \"a\" + \"b\", count + 1, in.Hello(), o.Inner, bx.v)",
    "  println(bx.Get())",
    "  println(o.Hello())",
    "  lit, gen := Outer{Inner: Inner{}}, Box[int]{v: 1}",
    "  println(lit.Inner, gen.v)",
    "}",
    "");
  private static final String HELPER = "package main\n\nfunc helper() string { return \"\" }\n";

  @TempDir
  static Path ourDir;
  private static ProjectImpl ourProject;
  private static PsiFile ourMain;

  @BeforeAll
  static void setUp() throws Exception {
    Path dir = ourDir.resolve("app");
    GoTestProject.write(dir, Map.of("main.go", MAIN, "helper.go", HELPER));
    // Without a leading slash, goroot is looked up beside this class's package.
    Path goroot = Paths.get(GoResolveTest.class.getResource("goroot").toURI());

    ourProject = (ProjectImpl)GoTestProject.open("app", dir, dir, goroot).getProject();
    // GOROOT/src is indexed too, so strings.ToUpper can resolve to strings.go.
    GoTestProject.index(ourProject, dir, goroot.resolve("src"));
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    ourMain = PsiManager.getInstance(ourProject).findFile(root.findChild("main.go"));
  }

  /** Offset of the first {@code name} after the first occurrence of {@code context} in main.go. */
  private static int offset(String context, String name) {
    // If context is absent, indexOf returns -1 and the name is searched from the start, which is
    // why the assertion also checks contains. For offset("o.Hello()", "Hello"), the search starts
    // at the call, not at the declaration "func (Inner) Hello".
    int at = MAIN.indexOf(name, MAIN.indexOf(context));
    assertTrue(MAIN.contains(context) && at >= 0, context + " / " + name);
    return at;
  }

  /** Resolves the reference at {@code name} inside {@code context}, checking the target's name and file. */
  private static PsiElement resolve(String context, String name, String file) {
    return read(() -> {
      // The reference is taken at the first character of the name.
      PsiReference reference = ourMain.findReferenceAt(offset(context, name));
      assertNotNull(reference, "no reference at " + name + " in " + context);
      PsiElement target = reference.resolve();
      assertNotNull(target, "unresolved: " + name + " in " + context);
      // The target is cast to GoNamedElement, so a target of another kind fails with a
      // ClassCastException.
      assertEquals(name, ((GoNamedElement)target).getName());
      assertEquals(file, target.getContainingFile().getName());
      return target;
    });
  }

  /** The presentation of the type of the smallest expression that covers {@code text} in main.go. */
  private static String typeOf(String context, String text) {
    return read(() -> {
      int start = offset(context, text);
      PsiElement element = ourMain.findElementAt(start);
      // Climbs from the leaf until a GoExpression reaches the end of text. For "count + 1", the
      // leaf count is an expression that ends too early, so the loop goes on to the binary
      // expression.
      while (!(element instanceof GoExpression) || element.getTextRange().getEndOffset() < start + text.length()) {
        element = element.getParent();
      }
      // Confirms the climb stopped on exactly the text, not on a larger enclosing expression.
      assertEquals(text, element.getText());
      GoType type = ((GoExpression)element).getGoType(null);
      assertNotNull(type, "no type for " + text);
      return type.getPresentationText();
    });
  }

  @Test
  void localVariable() {
    PsiElement target = resolve("println(count)", "count", "main.go");
    assertTrue(target instanceof GoVarDefinition, target.toString());
    // The local resolves to its definition in "count :=", not to a later use.
    assertEquals(MAIN.indexOf("count :="), read(() -> target.getTextRange().getStartOffset()));
  }

  @Test
  void functionInAnotherFileOfThePackage() {
    assertTrue(resolve("println(helper())", "helper", "helper.go") instanceof GoFunctionDeclaration);
  }

  @Test
  void functionOfImportedPackage() {
    PsiElement target = resolve("strings.ToUpper", "ToUpper", "strings.go");
    assertTrue(target instanceof GoFunctionDeclaration);
    assertEquals("strings", read(() -> ((GoFile)target.getContainingFile()).getPackageName()));
  }

  @Test
  void methodThroughEmbeddedField() {
    PsiElement target = resolve("o.Hello()", "Hello", "main.go");
    // o has no method of its own, so Hello is found through the embedded Inner field.
    assertEquals(MAIN.indexOf("func (Inner) Hello"), read(() -> target.getTextRange().getStartOffset()));
  }

  @Test
  void methodOfGenericType() {
    PsiElement target = resolve("bx.Get()", "Get", "main.go");
    assertTrue(target instanceof GoMethodDeclaration);
    assertEquals(MAIN.indexOf("func (b Box[T]) Get"), read(() -> target.getTextRange().getStartOffset()));
  }

  @Test
  void compositeLiteralOfNamedTypeHasTypeAndKeys() {
    assertTrue(resolve("lit.Inner", "Inner", "main.go") instanceof GoAnonymousFieldDefinition);
    // gen is a Box[int], so T is replaced by int in gen.v.
    assertEquals("int", typeOf("println(lit.Inner", "gen.v"));
    assertTrue(resolve("Outer{", "Inner", "main.go") instanceof GoAnonymousFieldDefinition);
    // The key v in the Box[int] literal resolves to the field "v T" in the generic type
    // declaration.
    assertEquals(MAIN.indexOf("v T"), read(() -> resolve("Box[int]{", "v", "main.go").getTextRange().getStartOffset()));
  }

  @Test
  void typesOfExpressions() {
    String context = "println(7, ";
    // Constants and constant sums stay untyped. count + 1 is int because := gives count the
    // default int type.
    assertEquals("untyped int", typeOf(context, "7"));
    assertEquals("untyped string", typeOf(context, "\"a\" + \"b\""));
    assertEquals("int", typeOf(context, "count + 1"));
    assertEquals("string", typeOf("println(helper())", "helper()"));
    assertEquals("int", typeOf(context, "in.Hello()"));
    assertEquals("Inner", typeOf(context, "o.Inner"));
    // bx is Box[int], so the field of type T is shown as int.
    assertEquals("int", typeOf(context, "bx.v"));
  }

  @Test
  void typeOfGenericMethodCall() {
    assertEquals("int", typeOf("println(bx.Get())", "bx.Get()"));
  }
}
