/*
 * Builds display strings for Go types and function signatures, configured through chained setters
 * on a builder obtained from create(). build(GoType) dispatches on the concrete type and recurses
 * into element, key, value and argument types; with resolution on, it also follows named
 * references to their type spec. Struct and interface bodies are rendered under an indent counter
 * that runWithIncreasedIndent raises while members are built and restores afterwards, so nested
 * bodies indent one level deeper. The signature overloads assemble the func keyword, receiver,
 * name, type parameters, parameters and result, and pass build as the type renderer to the
 * parameter-info helpers. Multiline structs align field types and tags using whitespace taken from
 * a reformatted copy of the struct.
 */
package com.selradex.psi.presentation;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.editor.GoParameterInfoHandler;
import com.selradex.editor.GoTypeArgumentsParameterInfoHandler;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPsiPresentationBuilder {
  /**
   * Four spaces per nesting level; the HTML variant uses the same width as non-breaking space
   * entities, so browsers do not collapse the indentation.
   */
  public static final String INDENT = StringUtil.repeat(" ", 4);
  private static final String INDENT_HTML = INDENT.replaceAll(" ", "&nbsp;");
  private static final Logger LOG = Logger.getInstance(GoPsiPresentationBuilder.class);
  /**
   * Defaults to the element's source text; it renders spec types, struct field names, method names
   * (when requested) and any reference that is not resolved.
   */
  @NotNull private Function<? super PsiElement, String> myPresentationFunction = PsiElement::getText;
  /**
   * When false, named type references are never resolved and fall through to the presentation
   * function.
   */
  private boolean myResolveAllowed = true;
  private boolean myMultiline = true;
  /**
   * When false, non-empty bodies collapse to a placeholder with an ellipsis; empty bodies still
   * render as struct{} or interface{}.
   */
  private boolean myStructureAndInterfaceContent = true;
  private boolean myWithoutParameterNames;
  private boolean myHtml;
  /**
   * Current nesting depth, raised only inside runWithIncreasedIndent; zero means top level, which
   * decides whether a struct is wrapped in code tags.
   */
  private int myIndent = 0;


  public static GoPsiPresentationBuilder create() {
    return new GoPsiPresentationBuilder();
  }

  public GoPsiPresentationBuilder withPresentationFunction(@NotNull GoPsiPresentationFunction presentationFunction) {
    myPresentationFunction = presentationFunction;
    return this;
  }

  public GoPsiPresentationBuilder withoutResolve() {
    myResolveAllowed = false;
    return this;
  }

  public GoPsiPresentationBuilder withoutStructureAndInterfaceContent() {
    myStructureAndInterfaceContent = false;
    return this;
  }

  public GoPsiPresentationBuilder withoutParameterNames() {
    myWithoutParameterNames = true;
    return this;
  }

  /**
   * Same as withMultiline(false): members are separated by ";" and braces get no line breaks.
   */
  public GoPsiPresentationBuilder oneline() {
    myMultiline = false;
    return this;
  }

  public GoPsiPresentationBuilder withMultiline(boolean multiline) {
    myMultiline = multiline;
    return this;
  }

  /**
   * HTML mode escapes channel arrows as entities, indents with non-breaking spaces and renders
   * struct tags through the documentation provider's tag markup.
   */
  public GoPsiPresentationBuilder html() {
    myHtml = true;
    return this;
  }

  @NotNull
  @NlsSafe
  public String build(@Nullable GoType type) {
    if (type == null) {
      return "";
    }
    // An instantiated generic type is rendered as its underlying type.
    if (type instanceof GoInstantiatedType) {
      return build(((GoInstantiatedType)type).getType());
    }
    if (type instanceof GoSpecType) {
      return myPresentationFunction.fun(type);
    }
    if (type instanceof GoFunctionType) {
      return build((GoSignatureOwner)type, true);
    }
    // An untyped value is shown as its default type.
    if (type instanceof GoLightType.LightUntypedType) {
      return build(((GoLightType.LightUntypedType)type).getDefaultType());
    }
    if (type instanceof GoLightType.LightVoidType) {
      return "void type";
    }
    if (type instanceof GoMapType) {
      GoType keyType = ((GoMapType)type).getKeyType();
      GoType valueType = ((GoMapType)type).getValueType();

      return "map[" + build(keyType) + "]" + build(valueType);
    }
    if (type instanceof GoChannelType) {
      StringBuilder result = new StringBuilder();
      // For example, a send-only channel of int gives "chan<- int", or "chan&lt;- int" in HTML
      // mode.
      switch (((GoChannelType)type).getDirection()) {
        case SEND -> result.append(myHtml ? "chan&lt;- " : "chan<- ");
        case RECEIVER -> result.append(myHtml ? "&lt;-chan " : "<-chan ");
        case BIDIRECTIONAL -> result.append("chan ");
      }
      return result.append(build(((GoChannelType)type).getType())).toString();
    }
    if (type instanceof GoParType) {
      return "(" + build(((GoParType)type).getType()) + ")";
    }
    if (type instanceof GoArrayOrSliceType) {
      int length = ((GoArrayOrSliceType)type).getLength();
      // A negative length marks a slice, so the same code yields "[]int" for a slice and "[3]int"
      // for an array of length 3.
      String lengthString = length >= 0 ? String.valueOf(length) : "";
      return "[" + lengthString + "]" + build(((GoArrayOrSliceType)type).getType());
    }
    if (type instanceof GoPointerType) {
      GoType inner = ((GoPointerType)type).getType();
      return inner instanceof GoSpecType ? build(inner) : "*" + build(inner);
    }
    if (type instanceof GoTypeList) {
      List<GoType> typeList = ((GoTypeList)type).getTypeList();
      // A type list, such as a multi-value result, renders as "(int, error)".
      return "(" + StringUtil.join(typeList, item -> build(item), ", ") + ")";
    }
    if (type instanceof GoCType) {
      return "C";
    }
    // Any light type not matched above is unsupported: the error is logged and an empty string is
    // returned.
    if (type instanceof GoLightType) {
      LOG.error("Cannot build presentable text for type: " + type.getClass().getSimpleName() + " - " + type.getPresentationText());
      return "";
    }
    if (type instanceof GoStructType) return build((GoStructType)type);
    if (type instanceof GoInterfaceType) return build((GoInterfaceType)type);

    // A reference that resolves to a type spec is shown as that spec's presentation followed by
    // its type arguments, for example the spec text plus "[int]" for an instantiation with int.
    if (myResolveAllowed) {
      GoTypeReferenceExpression typeRef = GoPsiImplUtil.findTypeReference(type);
      PsiElement result = typeRef != null ? typeRef.resolve() : null;
      if (result instanceof GoTypeSpec) {
        String typePresentation = build(((GoTypeSpec)result).getSpecType());
        return typePresentation + build(type.getTypeArguments());
      }
    }

    // Reached when resolution is disabled, no reference is found, or it resolves to something
    // other than a type spec.
    return myPresentationFunction.fun(type);
  }

  @NotNull
  private String build(@NotNull GoInterfaceType type) {
    List<GoMethodSpec> methods = type.getMethodSpecList();
    if (methods.isEmpty()) return "interface{}";
    if (!myStructureAndInterfaceContent) return "interface {" + "...}";
    StringBuilder result = new StringBuilder("interface " + (myMultiline ? "{\n" : "{"));
    // Members are built while the depth is raised, so getIndent inside the lambda gives member
    // indentation; the closing brace is appended after it is restored.
    runWithIncreasedIndent(() -> result
      .append(StringUtil.join(methods, spec -> {
        GoTypeReferenceExpression typeReferenceExpression = spec.getTypeReferenceExpression();
        if (typeReferenceExpression == null) {
          return getIndent() + build(spec, false, true);
        }
        else if (myResolveAllowed) {
          GoType resolvedType = typeReferenceExpression.resolveType(null);
          if (resolvedType != null) return getIndent() + build(resolvedType);
        }
        return getIndent() + myPresentationFunction.fun(typeReferenceExpression);
      }, myMultiline ? "\n" : ";")));
    return result.append(myMultiline ? "\n}" : "}").toString();
  }

  @NotNull
  private String build(@NotNull GoStructType type) {
    List<GoFieldDeclaration> fields = type.getFieldDeclarationList();
    if (fields.isEmpty()) return "struct{}";
    if (!myStructureAndInterfaceContent) return "struct {...}";
    Pair<List<String>, List<String>> spaces = getTypeAndTagSpaces(type);
    StringBuilder result = new StringBuilder("struct " + (myMultiline ? "{\n" : "{"));
    runWithIncreasedIndent(() -> {
      for (int i = 0; i < fields.size(); i++) {
        GoFieldDeclaration declaration = fields.get(i);
        String typeSpace = spaces.first.get(i);
        String tagSpace = spaces.second.get(i);

        GoAnonymousFieldDefinition anon = declaration.getAnonymousFieldDefinition();
        String typePresentation = build(declaration.getType());
        // An embedded field shows only its type; named fields join their names with ", " and then
        // the aligned type, for example "X, Y int".
        String fieldString = anon != null ? build(anon.getGoType(null))
                             : StringUtil.join(declaration.getFieldDefinitionList(), myPresentationFunction, ", ") + typeSpace + typePresentation;
        String tag = declaration.getTagText();
        // In HTML mode the tag spacing is always prepended and the tag goes through the markup
        // helper; in plain text an empty tag drops both the tag and its spacing.
        String tagMarkup = myHtml ? tagSpace + GoDocumentationProvider.calcTagMarkup(type.getProject(), tag)
                                  : StringUtil.isEmpty(tag) ? "" : tagSpace + tag;
        appendField(fieldString + tagMarkup, result);
      }
    });
    // Only in plain single-line output is the last field's trailing ";" removed, giving "struct {A
    // int;B string}".
    if (!myHtml && !myMultiline) result.deleteCharAt(result.length() - 1);
    // The indent here is the restored outer depth, so the closing brace lines up with the line
    // that opened the struct.
    if (myMultiline) result.append(getIndent());
    result.append("}");
    // Only the outermost HTML struct is wrapped; nested structs are already part of the outer
    // text.
    return myHtml && myIndent == 0 ? wrapInCodeTags(result) : result.toString();
  }

  @NotNull
  private static String wrapInCodeTags(@NotNull StringBuilder result) {
    String s = result.toString();
    String[] lines = StringUtil.splitByLinesDontTrim(s);
    if (lines.length <= 1) return s;

    StringBuilder withMarkup = new StringBuilder(lines[0]);
    for (int i = 1; i < lines.length - 1; i++) {
      withMarkup.append("<pre><code>").append(lines[i]).append("</code></pre>");
    }
    withMarkup.append(lines[lines.length - 1]);

    return withMarkup.toString();
  }

  private void appendField(@NotNull String fieldLine, @NotNull StringBuilder target) {
    if (myMultiline) {
      target.append(getIndent()).append(fieldLine).append("\n");
    }
    else {
      target.append(fieldLine).append(";");
    }
  }

  /**
   * The finally block restores the depth even when rendering throws, so later calls on the same
   * builder do not start at a raised indent.
   */
  private void runWithIncreasedIndent(@NotNull Runnable r) {
    try {
      myIndent++;
      r.run();
    }
    finally {
      myIndent--;
    }
  }

  @NotNull
  private String getIndent() {
    return StringUtil.repeat(myHtml ? INDENT_HTML : INDENT, myIndent);
  }

  @NotNull
  private Pair<List<String>, List<String>> getTypeAndTagSpaces(@NotNull GoStructType type) {
    List<String> typeSpaces = new ArrayList<>();
    List<String> tagSpaces = new ArrayList<>();

    for (GoFieldDeclaration declaration : getFormattedFields(type)) {
      typeSpaces.add(getSpacesBefore(declaration.getType()));
      tagSpaces.add(getSpacesBefore(declaration.getTag()));
    }

    return Pair.create(typeSpaces, tagSpaces);
  }

  @NotNull
  private List<GoFieldDeclaration> getFormattedFields(@NotNull GoStructType type) {
    if (!myMultiline) return type.getFieldDeclarationList();

    GoType goType = GoElementFactory.createTypeCheap(type.getProject(), getTypeTextWithoutComments(type));
    GoStructType typeCopy = ObjectUtils.tryCast(goType, GoStructType.class);

    if (typeCopy == null) return type.getFieldDeclarationList();

    CodeStyleManager.getInstance(type.getProject()).reformat(typeCopy);
    return typeCopy.getFieldDeclarationList();
  }

  @NotNull
  private static String getTypeTextWithoutComments(@NotNull GoStructType type) {
    StringBuilder result = new StringBuilder();
    result.append("struct {");
    for (GoFieldDeclaration declaration : type.getFieldDeclarationList()) {
      result.append(declaration.getText()).append("\n");
    }
    result.append("}");
    return result.toString();
  }

  @NotNull
  private static String getSpacesBefore(@Nullable PsiElement element) {
    if (element == null) return "";
    PsiElement prevSibling = element.getPrevSibling();
    return prevSibling instanceof PsiWhiteSpace ? element.getPrevSibling().getText() : " ";
  }

  @NotNull
  public String build(@NotNull GoSignatureOwner signatureOwner, boolean showCompleteSignature) {
    return build(signatureOwner, showCompleteSignature, false);
  }

  @NotNull
  public String build(@NotNull GoSignatureOwner signatureOwner, boolean showCompleteSignature, boolean applyPresentationFunctionToName) {
    String name = signatureOwner instanceof GoNamedSignatureOwner ? ((GoNamedSignatureOwner)signatureOwner).getName() : null;
    GoSignature signature = signatureOwner.getSignature();
    if (name == null && signature == null) return "";

    StringBuilder builder = new StringBuilder();
    if (showCompleteSignature) {
      builder.append("func");
      String receiverText = getReceiverText(signatureOwner);
      if (StringUtil.isNotEmpty(receiverText)) {
        builder.append(' ').append(receiverText);
      }
      String presentation = applyPresentationFunctionToName ? myPresentationFunction.fun(signatureOwner) : name;
      if (StringUtil.isNotEmpty(presentation)) {
        builder.append(' ').append(presentation);
      }
    }
    else {
      if (signatureOwner instanceof GoFunctionLit) {
        builder.append("func");
      }
      else {
        builder.append(StringUtil.notNullize(applyPresentationFunctionToName ? myPresentationFunction.fun(signatureOwner) : name));
      }
    }
    // Type parameters come directly before "(" and add nothing when absent.
    builder.append(build(signature != null ? signature.getTypeParameters() : null));
    builder.append('(');
    if (signature != null) {
      builder.append(build(signature.getParameters()));
    }
    builder.append(')');
    // The result is separated by one space and omitted entirely when it renders empty.
    String returnType = build(signature != null ? signature.getResult() : null);
    if (!returnType.isEmpty()) {
      builder.append(" ").append(returnType);
    }
    return builder.toString();
  }

  @NotNull
  public String build(@Nullable GoResult result) {
    GoParameters parameters = result != null ? result.getParameters() : null;
    GoType type = result != null ? result.getType() : null;
    if (parameters != null) {
      String signatureParameters = build(parameters);
      if (!signatureParameters.isEmpty()) {
        return "(" + signatureParameters + ")";
      }
    }
    else if (type != null) {
      return build(type);
    }
    return "";
  }

  @NotNull
  public String build(@NotNull GoParameters parameters) {
    // Parameter formatting is left to the parameter-info helper, with build rendering each type;
    // names are dropped when withoutParameterNames was set.
    return StringUtil.join(GoParameterInfoHandler.getParameterPresentations(parameters, item -> build(item), myWithoutParameterNames), ", ");
  }

  @NotNull
  public String build(@Nullable GoTypeParameters typeParameters) {
    if (typeParameters == null) return "";
    List<String> presentations = GoTypeArgumentsParameterInfoHandler.getTypeParameterPresentations(typeParameters, item -> build(item), myWithoutParameterNames);
    return presentations.isEmpty() ? "" : "[" + StringUtil.join(presentations, ", ") + "]";
  }

  @NotNull
  private String build(@Nullable GoTypeArguments typeArguments) {
    if (typeArguments == null) return "";
    List<String> typePresentations = ContainerUtil.map(typeArguments.getTypes(), item -> build(item));
    return typePresentations.isEmpty() ? "" : "[" + StringUtil.join(typePresentations, ", ") + "]";
  }

  @NotNull
  private String getReceiverText(@NotNull GoSignatureOwner signatureOwner) {
    if (signatureOwner instanceof GoMethodSpec) {
      GoSpecType parent = PsiTreeUtil.getStubOrPsiParentOfType(signatureOwner, GoSpecType.class);
      if (parent != null) {
        return "(" + build(parent) + ")";
      }
    }
    if (signatureOwner instanceof GoMethodDeclaration) {
      GoType receiverType = ((GoMethodDeclaration)signatureOwner).getReceiverType();
      if (receiverType != null) {
        GoReceiver receiver = ((GoMethodDeclaration)signatureOwner).getReceiver();
        String receiverName = receiver != null ? receiver.getName() : null;
        return "(" + (StringUtil.isNotEmpty(receiverName) ? receiverName + " " : "") + build(receiverType) + ")";
      }
    }
    return "";
  }
}
