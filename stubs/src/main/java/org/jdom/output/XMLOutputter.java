// Stand-in for the host: XMLOutputter, writes a JDOM document as UTF-8 XML in a given Format.
package org.jdom.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XMLOutputter {
  private final Format myFormat;

  public XMLOutputter(@NotNull Format format) {
    myFormat = format;
  }

  public void output(@NotNull Document document, @NotNull OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    output(document, writer);
    writer.flush();
  }

  public void output(@NotNull Document document, @NotNull Writer out) throws IOException {
    String nl = myFormat.myLineSeparator;
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl);
    writeElement(document.getRootElement(), "", null, 0, out);
    out.write(nl);
    out.flush();
  }

  private void writeElement(@NotNull Element element, @NotNull String defaultUri, @Nullable Namespace parentNs, int depth,
                            @NotNull Writer out) throws IOException {
    Namespace ns = element.getNamespace();
    String prefix = ns.getPrefix();
    String name = prefix.isEmpty() ? element.getName() : prefix + ":" + element.getName();
    out.write("<" + name);
    // A namespace is declared where it is not already in scope from the parent.
    if (prefix.isEmpty() ? !ns.getURI().equals(defaultUri)
                         : parentNs == null || !parentNs.equals(ns) || !parentNs.getPrefix().equals(prefix)) {
      out.write(" " + (prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix) + "=\"" + escape(ns.getURI(), true) + "\"");
    }
    String childDefaultUri = prefix.isEmpty() ? ns.getURI() : defaultUri;
    for (Attribute attribute : element.getAttributes()) {
      out.write(" " + attribute.getName() + "=\"" + escape(attribute.getValue(), true) + "\"");
    }
    List<Content> content = element.getContent();
    boolean onlyText = content.stream().allMatch(c -> c instanceof Text);
    String text = element.getText();
    if (content.isEmpty() || onlyText && myFormat.myIndent != null && text.trim().isEmpty()) {
      out.write(" />");
      return;
    }
    out.write(">");
    if (onlyText) {
      out.write(escape(myFormat.myIndent != null ? text.trim() : text, false));
    }
    else {
      // Every child that is not Text is written as an Element here. JDOM's XMLOutputter also
      // writes comments, CDATA sections and processing instructions in their own syntax.
      for (Content child : content) {
        if (myFormat.myIndent == null) {
          if (child instanceof Text) out.write(escape(((Text)child).getText(), false));
          else writeElement((Element)child, childDefaultUri, ns, depth + 1, out);
          continue;
        }
        if (child instanceof Text) {
          String trimmed = ((Text)child).getText().trim();
          if (trimmed.isEmpty()) continue;
          newLine(depth + 1, out);
          out.write(escape(trimmed, false));
        }
        else {
          newLine(depth + 1, out);
          writeElement((Element)child, childDefaultUri, ns, depth + 1, out);
        }
      }
      if (myFormat.myIndent != null) newLine(depth, out);
    }
    out.write("</" + name + ">");
  }

  private void newLine(int depth, @NotNull Writer out) throws IOException {
    out.write(myFormat.myLineSeparator);
    out.write(myFormat.myIndent.repeat(depth));
  }

  private static @NotNull String escape(@NotNull String s, boolean attribute) {
    StringBuilder result = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&' -> result.append("&amp;");
        case '<' -> result.append("&lt;");
        case '>' -> result.append("&gt;");
        case '\r' -> result.append("&#xD;");
        case '"' -> result.append(attribute ? "&quot;" : "\"");
        case '\n' -> result.append(attribute ? "&#xA;" : "\n");
        case '\t' -> result.append(attribute ? "&#x9;" : "\t");
        default -> result.append(c);
      }
    }
    return result.toString();
  }
}
