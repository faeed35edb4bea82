// Stand-in for the host: SAXBuilder, parses XML with the JDK's SAX parser into a JDOM document.
package org.jdom.input;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXBuilder {
  public @NotNull Document build(@NotNull InputStream in) throws JDOMException, IOException {
    return build(new InputSource(in));
  }

  public @NotNull Document build(@NotNull Reader reader) throws JDOMException, IOException {
    return build(new InputSource(reader));
  }

  private static @NotNull Document build(@NotNull InputSource source) throws JDOMException, IOException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      SAXParser parser = factory.newSAXParser();
      // A DOCTYPE's external DTD is not fetched.
      parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Only elements and character data reach the tree: comments and processing instructions are
      // dropped, no DOCTYPE is recorded, and CDATA sections arrive as plain text. JDOM's own
      // SAXBuilder keeps these as Comment, ProcessingInstruction, DocType and CDATA nodes.
      TreeHandler handler = new TreeHandler();
      parser.parse(source, handler);
      if (handler.myRoot == null) throw new JDOMException("The document has no root element", null);
      return new Document(handler.myRoot);
    }
    catch (SAXException | ParserConfigurationException e) {
      String where = e instanceof SAXParseException ? "Error on line " + ((SAXParseException)e).getLineNumber() + ": " : "";
      throw new JDOMException(where + e.getMessage(), e);
    }
  }

  /** Builds the element tree from the parser's events; adjacent character data becomes one text node. */
  private static final class TreeHandler extends DefaultHandler {
    private final Deque<Element> myStack = new ArrayDeque<>();
    private final StringBuilder myText = new StringBuilder();
    private final Map<String, String> myNewPrefixes = new LinkedHashMap<>();
    private Element myRoot;

    @Override
    public void startPrefixMapping(String prefix, String uri) {
      myNewPrefixes.put(prefix, uri);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      flushText();
      int colon = qName.indexOf(':');
      String prefix = colon < 0 ? "" : qName.substring(0, colon);
      Element element = new Element(localName.isEmpty() ? qName : localName, Namespace.getNamespace(prefix, uri));
      // Prefixed declarations other than the element's own are kept so that prefixed attributes stay bound.
      myNewPrefixes.forEach((p, u) -> {
        if (!p.isEmpty() && !p.equals(prefix)) element.setAttribute("xmlns:" + p, u);
      });
      myNewPrefixes.clear();
      for (int i = 0; i < attributes.getLength(); i++) {
        element.setAttribute(attributes.getQName(i), attributes.getValue(i));
      }
      if (myStack.isEmpty()) {
        myRoot = element;
      }
      else {
        myStack.peek().addContent(element);
      }
      myStack.push(element);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      flushText();
      myStack.pop();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (!myStack.isEmpty()) myText.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
      characters(ch, start, length);
    }

    private void flushText() {
      if (myText.length() > 0) {
        myStack.peek().addContent(new Text(myText.toString()));
        myText.setLength(0);
      }
    }
  }
}
