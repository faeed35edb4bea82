package com.selradex.documentation;

import com.selradex.GoTypes;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.lang.documentation.AbstractDocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Documentation of Go declarations, taken from the comments written above them, and the comment
 * helpers that refactorings use to keep comments with the code they belong to.
 */
public class GoDocumentationProvider extends AbstractDocumentationProvider {

  /**
   * The comments right above the element: a run of comments each first on its line, with no blank
   * line between them and the element. In source order.
   */
  @NotNull
  public static List<PsiComment> getUpperComments(@Nullable PsiElement element) {
    if (element == null) return Collections.emptyList();
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (e instanceof PsiWhiteSpace) {
        if (StringUtil.countNewLines(e.getText()) > 1) break;
        continue;
      }
      if (e.getTextLength() == 0) continue;
      if (e instanceof PsiComment && GoFormatterUtil.isFirstElementOnLine(e)) {
        result.add((PsiComment)e);
        continue;
      }
      break;
    }
    // The spec of an import without parentheses (import "C") has the comments above its declaration,
    // which a first declaration shares with the import list it starts.
    if (result.isEmpty() && element instanceof GoImportSpec && element.getParent() instanceof GoImportDeclaration declaration &&
        declaration.getLparen() == null) {
      PsiElement above = declaration;
      while (above.getParent() instanceof GoImportList && above.getParent().getFirstChild() == above) above = above.getParent();
      return getUpperComments(above);
    }
    Collections.reverse(result);
    return result;
  }

  /**
   * The comments that follow the element on its own line, e.g. {@code x int // the x}.
   */
  @NotNull
  public static List<PsiComment> getAfterComments(@Nullable PsiElement element) {
    if (element == null) return Collections.emptyList();
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiWhiteSpace) {
        if (e.textContains('\n')) break;
        continue;
      }
      if (e instanceof PsiComment) {
        result.add((PsiComment)e);
        // A block comment may end the line or be followed by more code; a line comment always
        // ends it.
        if (e.getText().startsWith("//")) break;
        continue;
      }
      // The statement end (a semicolon, or the empty token that a line break stands for) comes
      // before the comment.
      if (result.isEmpty() && (e.getTextLength() == 0 || e.getNode() != null && e.getNode().getElementType() == GoTypes.SEMICOLON)) continue;
      break;
    }
    return result;
  }

  /**
   * The comments that document the element. An element that starts its spec or declaration is
   * documented by the comments above the enclosing one (`// doc` above `var x = 1` documents the
   * spec and x); without upper comments, the comments after it on its line are used.
   */
  @NotNull
  public static List<PsiComment> getCommentsForElement(@Nullable PsiElement element) {
    if (element == null) return Collections.emptyList();
    PsiElement current = element;
    while (true) {
      List<PsiComment> upper = getUpperComments(current);
      if (!upper.isEmpty()) return upper;
      PsiElement parent = current.getParent();
      if (!isDocumentedContainer(parent) || !isFirstMeaningfulChild(parent, current)) break;
      current = parent;
    }
    List<PsiComment> after = getAfterComments(current);
    return after.isEmpty() && current != element ? getAfterComments(element) : after;
  }

  /**
   * The element that the comments starting at the given one document: the first element after the
   * run of comments. With {@code directlyBelow} a blank line between comments and element breaks
   * the link.
   */
  @Nullable
  public static PsiElement findCommentedElementBelow(@Nullable PsiComment comment, boolean directlyBelow) {
    if (comment == null) return null;
    for (PsiElement e = comment.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiWhiteSpace) {
        if (directlyBelow && StringUtil.countNewLines(e.getText()) > 1) return null;
        continue;
      }
      if (e instanceof PsiComment) continue;
      return e;
    }
    return null;
  }

  /**
   * The name under which the element is referred to from other packages: {@code fmt.Println},
   * {@code bytes.Buffer.Len} for a method. Null for unnamed elements.
   */
  @Nullable
  public static String getReferenceText(@Nullable PsiElement element, boolean html) {
    if (!(element instanceof GoNamedElement)) return null;
    GoNamedElement named = (GoNamedElement)element;
    String name = named.getName();
    if (StringUtil.isEmpty(name)) return null;
    if (element instanceof GoMethodDeclaration) {
      String receiver = getReceiverTypeName((GoMethodDeclaration)element);
      if (receiver != null) name = receiver + "." + name;
    }
    GoFile file = named.getContainingFile();
    String packageName = file != null && !GoPsiImplUtil.isBuiltinFile(file) ? file.getPackageName() : null;
    String text = GoPsiImplUtil.getFqn(packageName, name);
    return html ? StringUtil.escapeXmlEntities(text) : text;
  }

  @Nullable
  private static String getReceiverTypeName(@NotNull GoMethodDeclaration method) {
    GoType receiverType = method.getReceiverType();
    if (receiverType == null) return null;
    String text = StringUtil.trimStart(receiverType.getText().trim(), "*").trim();
    int typeArguments = text.indexOf('[');
    return typeArguments >= 0 ? text.substring(0, typeArguments) : text;
  }

  /**
   * A local link target for the element, resolved back by the documentation links: the import path
   * for a directory, {@code importPath#Name} or {@code importPath#Receiver.Name} for a declaration.
   */
  @Nullable
  public static String getLocalUrlToElement(@NotNull PsiElement element) {
    if (element instanceof PsiDirectory) {
      return StringUtil.nullize(GoSdkUtil.getImportPath((PsiDirectory)element, false));
    }
    String anchor = getAnchor(element);
    if (anchor == null) return null;
    String importPath = ((GoNamedElement)element).getContainingFile().getImportPath(false);
    return StringUtil.isEmpty(importPath) ? null : importPath + "#" + anchor;
  }

  /**
   * The element's name as pkg.go.dev and the local links name it: {@code Name}, {@code Receiver.Name} for a method. Null for
   * local declarations, which cannot be linked to from elsewhere.
   */
  @Nullable
  private static String getAnchor(@NotNull PsiElement element) {
    if (!(element instanceof GoNamedElement)) return null;
    GoNamedElement named = (GoNamedElement)element;
    String name = named.getName();
    if (StringUtil.isEmpty(name) || named.getContainingFile() == null) return null;
    if (!(element instanceof GoMethodDeclaration) && !(element.getParent() instanceof GoFile)
        && !(element instanceof GoTypeSpec) && !isTopLevelSpecMember(element)) {
      return null;
    }
    String receiver = element instanceof GoMethodDeclaration ? getReceiverTypeName((GoMethodDeclaration)element) : null;
    return (receiver != null ? receiver + "." : "") + name;
  }

  /**
   * The element's page on pkg.go.dev: {@code https://pkg.go.dev/importPath@version#Name} ({@code #Receiver.Name} for a method),
   * the version where the registered package version providers give one, no anchor for a package's directory.
   */
  @Nullable
  @Override
  public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    PsiDirectory directory = element instanceof PsiDirectory ? (PsiDirectory)element : null;
    String anchor = directory == null ? getAnchor(element) : null;
    GoFile file = anchor != null ? ((GoNamedElement)element).getContainingFile() : null;
    if (file != null) directory = file.getParent();
    String importPath = GoSdkUtil.getImportPath(directory, true);
    if (StringUtil.isEmpty(importPath)) return null;
    GoPackage goPackage = file != null ? GoPackage.of(file) : ContainerUtil.getFirstItem(GoPackage.in(directory));
    String version = goPackage != null ? GoDocumentationPackageVersionProvider.getPackageVersion(goPackage) : null;
    return Collections.singletonList("https://pkg.go.dev/" + importPath + (StringUtil.isEmpty(version) ? "" : "@" + version) +
                                     (anchor != null ? "#" + anchor : ""));
  }

  private static boolean isTopLevelSpecMember(@NotNull PsiElement element) {
    PsiElement spec = element.getParent();
    PsiElement declaration = spec != null ? spec.getParent() : null;
    return spec instanceof GoVarOrConstSpec && declaration != null && declaration.getParent() instanceof GoFile;
  }

  /**
   * HTML for a struct field tag, shown after the field in the documentation. Empty for no tag.
   */
  @NotNull
  public static String calcTagMarkup(@NotNull Project project, @Nullable String tag) {
    if (StringUtil.isEmpty(tag)) return "";
    return "<code>" + StringUtil.escapeXmlEntities(tag) + "</code>";
  }

  @Nullable
  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    String reference = getReferenceText(element, false);
    if (reference == null) return null;
    String header = getDeclarationHeader(element);
    return header != null ? header : reference;
  }

  @Nullable
  @Override
  public String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    if (!(element instanceof GoNamedElement) && !(element instanceof PsiDirectory)) return null;
    StringBuilder result = new StringBuilder();
    String header = element instanceof GoNamedElement ? getDeclarationHeader(element) : null;
    if (header == null && element instanceof PsiDirectory) {
      String importPath = getLocalUrlToElement(element);
      header = importPath != null ? "package " + importPath : null;
    }
    if (header != null) {
      result.append("<pre>").append(StringUtil.escapeXmlEntities(header)).append("</pre>");
    }
    String text = getCommentText(getCommentsForElement(element));
    if (!text.isEmpty()) {
      result.append("<p>").append(StringUtil.escapeXmlEntities(text).replace("\n\n", "</p><p>")).append("</p>");
    }
    return result.length() == 0 ? null : result.toString();
  }

  /**
   * The first line of the declaration, e.g. {@code func Println(a ...any) (n int, err error)}.
   */
  @Nullable
  private static String getDeclarationHeader(@NotNull PsiElement element) {
    PsiElement declaration = element instanceof GoSignatureOwner || element instanceof GoTypeSpec ? element : element.getParent();
    if (declaration == null || declaration instanceof GoFile) declaration = element;
    String text = declaration.getText();
    int brace = element instanceof GoSignatureOwner ? text.indexOf('{') : -1;
    if (brace > 0) text = text.substring(0, brace);
    int newLine = text.indexOf('\n');
    if (newLine > 0 && !(element instanceof GoSignatureOwner)) text = text.substring(0, newLine);
    text = text.trim();
    if (declaration instanceof GoTypeSpec && !text.startsWith("type ")) text = "type " + text;
    else if (declaration instanceof GoVarOrConstSpec) {
      PsiElement owner = declaration.getParent();
      if (owner instanceof GoVarDeclaration && !text.startsWith("var ")) text = "var " + text;
      else if (owner instanceof GoConstDeclaration && !text.startsWith("const ")) text = "const " + text;
    }
    return StringUtil.nullize(text);
  }

  /**
   * The text of the comments without their markers: line comments lose {@code //} and one space,
   * block comments their delimiters.
   */
  @NotNull
  public static String getCommentText(@NotNull List<PsiComment> comments) {
    List<String> lines = new ArrayList<>();
    for (PsiComment comment : comments) {
      String text = comment.getText();
      if (text.startsWith("//")) {
        String line = text.substring(2);
        lines.add(line.startsWith(" ") ? line.substring(1) : line);
      }
      else if (text.startsWith("/*")) {
        String body = StringUtil.trimEnd(text.substring(2), "*/");
        Collections.addAll(lines, body.split("\n"));
      }
    }
    return StringUtil.join(lines, "\n").trim();
  }

  private static boolean isDocumentedContainer(@Nullable PsiElement element) {
    return element instanceof GoVarOrConstSpec ||
           element instanceof GoTypeSpec ||
           element instanceof GoVarDeclaration ||
           element instanceof GoConstDeclaration ||
           element instanceof GoTypeDeclaration ||
           element instanceof GoImportDeclaration ||
           element instanceof GoStatement;
  }

  private static boolean isFirstMeaningfulChild(@NotNull PsiElement parent, @NotNull PsiElement child) {
    for (PsiElement e = parent.getFirstChild(); e != null; e = e.getNextSibling()) {
      if (e == child) return true;
      // The keyword and the parenthesis of a declaration come before its first spec.
      if (e instanceof PsiWhiteSpace || e instanceof PsiComment || isKeywordOrParen(e)) continue;
      return false;
    }
    return false;
  }

  private static boolean isKeywordOrParen(@NotNull PsiElement e) {
    if (e.getFirstChild() != null) return false;
    String text = e.getText();
    return "var".equals(text) || "const".equals(text) || "type".equals(text) || "import".equals(text) || "(".equals(text);
  }
}
