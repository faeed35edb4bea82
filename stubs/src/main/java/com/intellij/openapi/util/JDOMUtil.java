// Stand-in for the host: JDOMUtil, loads and writes XML with JDOM.
package com.intellij.openapi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

public final class JDOMUtil {
  private JDOMUtil() {
  }

  public static @NotNull Element load(@NotNull String xml) throws IOException, JDOMException {
    return new SAXBuilder().build(new StringReader(xml)).getRootElement();
  }

  public static void writeDocument(@NotNull Document document, @NotNull String filePath, @NotNull String lineSeparator)
    throws IOException {
    writeDocument(document, new File(filePath), lineSeparator);
  }

  public static void writeDocument(@NotNull Document document, @NotNull File file, @NotNull String lineSeparator)
    throws IOException {
    Format format = Format.getPrettyFormat().setIndent("  ").setLineSeparator(lineSeparator);
    try (OutputStream out = new FileOutputStream(file)) {
      new XMLOutputter(format).output(document, out);
    }
  }
}
