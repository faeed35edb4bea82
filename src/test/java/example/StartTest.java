/*
 * Runs Main.check over the test Go files against a small goroot folder and compares the report
 * lines it returns.
 */
package example;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start: the example, playing the host, finds exactly the four planted mistakes and nothing in clean.go. */
class StartTest {
  /**
   * A report line is "file:line: [inspection] message"; the groups are file, line, inspection and
   * message.
   */
  private static final Pattern LINE = Pattern.compile("(\\S+):(\\d+): \\[(\\w+)] (.*)");

  @Test
  void findsThePlantedMistakes() {
    List<String> lines = Main.check(Path.of("example/testdata/mistakes").toAbsolutePath(), "example/testdata/goroot");
    assertNotNull(lines);
    List<String> found = lines.stream().map(line -> {
      Matcher m = LINE.matcher(line);
      assertTrue(m.matches(), line);
      // Only GoAnnotator lines keep their message, because that one name covers several kinds of
      // finding; e.g. "unused_var.go:5: [GoAnnotator] Unused variable 'count'" becomes
      // "unused_var.go:5 GoAnnotator Unused variable 'count'".
      return m.group(1) + ":" + m.group(2) + " " + m.group(3) + (m.group(3).equals("GoAnnotator") ? " " + m.group(4) : "");
    }).toList();
    // The comparison is order-sensitive; on failure the raw lines are printed.
    assertEquals(List.of("unreachable.go:8 GoUnreachableCode",
                         "unresolved.go:4 GoAnnotator Unresolved reference 'factor'",
                         "unused_import.go:3 GoAnnotator Unused import 'strings'",
                         "unused_var.go:5 GoAnnotator Unused variable 'count'"), found, String.join("\n", lines));
  }
}
