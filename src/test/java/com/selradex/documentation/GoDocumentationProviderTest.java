/*
 * Parses Go text in a light project and checks which comments GoDocumentationProvider attaches to
 * a declaration. It covers the comments directly above it, the comment trailing on its line, their
 * joined text, and the generated documentation. setUp registers the element type factory service
 * and the Go parser definition once, before creating the project that parse uses.
 */
package com.selradex.documentation;

import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.stubs.GoElementTypeFactorySupplierImpl;
import com.intellij.go.frontback.api.GoElementTypeFactorySupplier;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFileFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoDocumentationProviderTest {
  private static ProjectImpl ourProject;

  @BeforeAll
  static void setUp() {
    ((ApplicationImpl)ApplicationManager.getApplication())
      .registerServiceInstance(GoElementTypeFactorySupplier.class, new GoElementTypeFactorySupplierImpl());
    LanguageParserDefinitions.register(GoLanguage.INSTANCE, new GoParserDefinition());
    ourProject = new ProjectImpl("doc", System.getProperty("java.io.tmpdir"), false);
  }

  private static GoFile parse(String text) {
    // The cast assumes that the Go parser definition yields a GoFile for the .go name.
    return (GoFile)PsiFileFactory.getInstance(ourProject).createFileFromText("a.go", GoLanguage.INSTANCE, text);
  }

  private static List<String> texts(List<PsiComment> comments) {
    return comments.stream().map(PsiComment::getText).collect(Collectors.toList());
  }

  @Test
  void commentsAboveAndAfterDeclarations() {
    GoFile file = parse(String.join("\n",
      "package main",
      "",
      "// unrelated",
      "",
      "// Sum adds",
      "// two numbers.",
      "func Sum(a, b int) int { return a + b } // trailing",
      "",
      "type T struct{}"));
    GoFunctionDeclaration sum = file.getFunctions().get(0);
    // A blank line cuts the comment off from the function.
    assertEquals(List.of("// Sum adds", "// two numbers."), texts(GoDocumentationProvider.getUpperComments(sum)));
    assertEquals(List.of("// trailing"), texts(GoDocumentationProvider.getAfterComments(sum)));
    // The // markers and the space after them are dropped and the lines are joined with a newline,
    // so "// Sum adds" and "// two numbers." become "Sum adds\ntwo numbers.". The trailing comment
    // is not part of this text.
    assertEquals("Sum adds\ntwo numbers.", GoDocumentationProvider.getCommentText(GoDocumentationProvider.getCommentsForElement(sum)));

    GoTypeSpec type = file.getTypes().get(0);
    // The spec starts its declaration, so the declaration's comments count, and there are none.
    assertTrue(GoDocumentationProvider.getCommentsForElement(type).isEmpty());

    // Passing null as the second argument still gives documentation that holds both the signature
    // and the comment text.
    String doc = new GoDocumentationProvider().generateDoc(sum, null);
    assertTrue(doc.contains("func Sum(a, b int) int"), doc);
    assertTrue(doc.contains("Sum adds"), doc);
  }
}
