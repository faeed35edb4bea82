/*
 * Tests how the Go parser reads brackets after a type name and how two edits lay out the text they
 * write. Each test builds its own project through file(), which writes a.go into a new app folder,
 * opens a project on it with a GOROOT holding only builtin int, indexes it and reads back the PSI.
 * The parse test lists every error description ahead of the per-spec summary, so any parse error
 * would appear in the compared text. The other tests run a quick fix through InspectionRuns and an
 * intention through an editor, then compare the resulting text.
 */
package com.selradex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Reading '[' after a type name, and the layout after Delete type in a group and Generate constructor. */
class GoParserLayoutJobsTest {
  @TempDir
  Path myDir;

  /** A GOROOT holding only the builtin types. */
  private Path goroot() throws Exception {
    Path goroot = myDir.resolve("goroot");
    // The builtin file declares int, the one type the test sources refer to.
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19\n", "src/builtin/builtin.go", "package builtin\n\ntype int int\n"));
    return goroot;
  }

  /** The file a.go with the text in a new project on a folder of its own. */
  private GoFile file(String text) throws Exception {
    Path dir = myDir.resolve("app");
    GoTestProject.write(dir, Map.of("a.go", text));
    // The folder is both the project and its content root, and the project is indexed before the
    // PSI is looked up.
    Project project = GoTestProject.open("app", dir, dir, goroot()).getProject();
    GoTestProject.index(project, dir);
    return read(() -> (GoFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("a.go").toFile())));
  }

  @Test
  void arrayLengthThatIsAnExpressionIsNoTypeParameterList() throws Exception {
    // As go/parser reads them: a name followed by '.' or an operator starts an array length (so [P * T] too) unless a ',',
    // a '~' or a type literal follows in the brackets.
    String text = "package a\n\ntype (\n\tsum224 [sha256.Size224]byte\n\tcheckmarks [heapArenaBytes / goarch.PtrSize / 8]uint8\n" +
                  "\tpageBits [pallocChunkPages / 64]uint64\n\tstar [P * T]int\n\tany1[P any] []P\n\tunion[P ~int | ~string] []P\n" +
                  "\tstarComma[P *T,] []P\n\tstarSlice[P *[]int] []P\n)\n";
    GoFile file = file(text);
    // For "star [P * T]int" getTypeParameters() is null, giving "star array [P * T]int"; for
    // "any1[P any] []P" the brackets become type parameters, and only []P is the spec's type.
    String read = read(() -> {
      StringBuilder out = new StringBuilder();
      for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class)) out.append(error.getErrorDescription()).append('\n');
      for (GoTypeSpec spec : PsiTreeUtil.findChildrenOfType(file, GoTypeSpec.class)) {
        GoType type = spec.getSpecType().getType();
        out.append(spec.getName()).append(spec.getSpecType().getTypeParameters() != null ? " params " : " array ")
          .append(type == null ? "-" : type.getText()).append('\n');
      }
      return out.toString();
    });
    // The expected text has no error lines ahead of the specs, so every declaration must parse
    // without errors.
    assertEquals("sum224 array [sha256.Size224]byte\ncheckmarks array [heapArenaBytes / goarch.PtrSize / 8]uint8\n" +
                 "pageBits array [pallocChunkPages / 64]uint64\nstar array [P * T]int\nany1 params []P\nunion params []P\n" +
                 "starComma params []P\nstarSlice params []P\n", read);
  }

  @Test
  void deleteTypeInAGroupRealignsTheOthers() throws Exception {
    GoTestProject.InspectionRuns runs = new GoTestProject.InspectionRuns(myDir, goroot());
    // The 5 counts lines from 1 and points at unusedLongName, and "#ref" stays unexpanded in the
    // message.
    assertEquals(List.of("5: Unused type '#ref'"),
                 runs.go("GoUnusedType", "package a\n\ntype (\n\tusedA          int\n\tunusedLongName int\n\tusedC          int\n)\n\nvar _ usedA\nvar _ usedC\n"));
    // Once unusedLongName is gone, the other names are one space from int, because the padding
    // fitted only the longest name.
    assertEquals("package a\n\ntype (\n\tusedA int\n\tusedC int\n)\n\nvar _ usedA\nvar _ usedC\n", runs.fix(0));
  }

  @Test
  void generateConstructorOnAnEmptyStructIsLaidOutAsGofmtLaysItOut() throws Exception {
    String text = "package a\n\ntype Empty struct{}\n";
    GoFile file = file(text);
    // The caret is placed on the struct's name, where the intention is offered.
    Editor editor = FileEditorManager.getInstance(file.getProject())
      .openTextEditor(new OpenFileDescriptor(file.getProject(), file.getVirtualFile(), text.indexOf("Empty")), true);
    GoTestProject.intention(editor, "Generate constructor");
    // The constructor follows one blank line and returns a pointer to the empty literal.
    assertEquals("package a\n\ntype Empty struct{}\n\nfunc NewEmpty() *Empty {\n\treturn &Empty{}\n}\n", editor.getDocument().getText());
  }
}
