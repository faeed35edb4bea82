/*
 * Builds an IntelliJ live template for Go source piece by piece, from plain text segments,
 * variables holding type text, variables that offer name suggestions, and primary variables paired
 * with dependant variables that mirror them. Public setup methods emit structs, signatures,
 * receivers, parameter lists and literals by nesting the parens, braces and join helpers. Each
 * helper appends text before and after a callback, so the order of calls is the order of the
 * output. Each type variable resolves its text through GoRefactoringUtil and adds the imports it
 * needs to a set shared by all calls. startTemplate then runs one command that moves the caret,
 * deletes an optional range and starts the template, adding the collected imports once the
 * template finishes.
 */
package com.selradex.refactor.template;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.macro.CompleteSmartMacro;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplate {
  /**
   * Suffix appended to a primary variable's name to name its mirror, so VARIABLE_0 is copied by
   * VARIABLE_0_DEPENDANT.
   */
  private static final String DEPENDANT = "_DEPENDANT";
  /**
   * Prefix for generated primary variables, numbered by the current size of the names list:
   * VARIABLE_0, VARIABLE_1, and so on.
   */
  private static final String VARIABLE = "VARIABLE_";

  private final GoFile myFile;
  /**
   * Filled by every type variable and embedded field added, and handed to startTemplate by its
   * four-argument form.
   */
  private final Set<GoImport> myPathsToImport = new HashSet<>();
  private final Template myTemplate;
  /**
   * Listeners registered through addListener; they are bundled into one composite listener only
   * when the template starts.
   */
  private final List<TemplateEditingListener> myListeners = new SmartList<>();

  /**
   * The template has empty key and group, is reformatted after expansion and is not indented.
   */
  public GoTemplate(@NotNull GoFile file) {
    myTemplate = new TemplateImpl("", "");
    myFile = file;
    myTemplate.setToReformat(true);
    myTemplate.setToIndent(false);
  }

  /**
   * Emits a struct type followed by a literal of it, for example "struct { a, b int
   * }{VARIABLE_0_DEPENDANT: _, VARIABLE_1_DEPENDANT: _}". The names list links the two brace
   * blocks: field names are pushed while the type is written and popped while the literal is
   * written.
   */
  public void setupStruct(@NotNull GoStructType struct) {
    addTextSegment("struct");
    List<GoFieldDeclaration> declarationList = struct.getFieldDeclarationList();
    // With no fields there is no space, so an empty struct renders as "struct{}{}".
    if (!declarationList.isEmpty()) {
      addWhiteSpace();
    }
    List<String> names = new SmartList<>();
    braces(() -> {
      // Several declarations go one per line between newlines; a single declaration is padded with
      // spaces on one line; none leaves the braces empty.
      if (declarationList.size() > 1) {
        wrapWithNewLines(() -> join(declarationList, e -> setupFieldDeclaration(e, names), "\n"));
      }
      else if (declarationList.size() == 1) {
        wrapWithWhiteSpaces(() -> setupFieldDeclaration(declarationList.get(0), names));
      }
    });
    braces(() -> {
      List<GoNamedElement> definitions = struct.getFieldDefinitions();
      if (definitions.isEmpty()) {
        return;
      }
      // Each definition takes the next name from the front of names, so the i-th literal key
      // mirrors the i-th field variable pushed by setupFieldDeclaration.
      joinWithComma(definitions, field -> {
        addSecondaryVariable(names);
        addTextSegment(": ");
        addVariableWithSmartCompletion();
      });
    });
  }

  /**
   * Only the literal braces are emitted, with each key written as fixed text and a
   * smart-completion stop for its value. Fields whose name is null are dropped by mapNotNull.
   */
  public void setupStructWithImplicitType(@NotNull GoStructType struct) {
    braces(() -> {
      List<String> fieldNames = ContainerUtil.mapNotNull(struct.getFieldDefinitions(), field -> field.getName());
      joinWithComma(fieldNames, fieldName -> {
        addTextSegment(fieldName + ":");
        addVariableWithSmartCompletion();
      });
    });
  }

  /**
   * Returns without emitting anything when the signature is not in a GoFile. Parameters are always
   * wrapped in parens and get generated names where they have none; the result is preceded by one
   * space, and both its type and its parameters are emitted when both are present.
   */
  public void setupSignature(@NotNull GoSignature signature, boolean stopAtType) {
    GoFile goFile = ObjectUtils.tryCast(signature.getContainingFile(), GoFile.class);
    if (goFile == null) return;
    GoParameters parameters = signature.getParameters();
    setupParameters(parameters, true, stopAtType, true);
    GoResult result = signature.getResult();
    if (result == null) return;
    addWhiteSpace();
    GoType type = result.getType();
    if (type != null) {
      setupFunctionResult(type, stopAtType);
    }
    GoParameters resultParameters = result.getParameters();
    if (resultParameters != null) {
      setupResultParameters(resultParameters, stopAtType);
    }
  }

  /**
   * Produces "(name Type)" with both parts as tab stops; the type expression is built with
   * pointerOnly false.
   */
  public void setupMethodReceiver(@NotNull GoTypeOwner receiver) {
    parens(() -> {
      GoTypeSpec typeSpecFromReceiver = GoPsiImplUtil.getTypeSpecFromReceiver(receiver);
      LinkedHashSet<String> suggestedNames = GoNameSuggestionProvider.getSuggestedNamesForReceiver(receiver, myFile);
      myTemplate.addVariable(new GoReceiverNameExpression(typeSpecFromReceiver, suggestedNames), true);
      addWhiteSpace();
      myTemplate.addVariable(new GoReceiverTypeExpression(typeSpecFromReceiver, false), true);
    });
  }

  /**
   * Variables are registered under the given names so setupSecondaryMethodReceiver can repeat
   * them. Names come from the receiver of the type's first method, or else are the single letter
   * from receiverName; requireNonNull throws if that method has no receiver.
   */
  public void setupMethodReceiver(@Nullable GoTypeSpec typeSpec,
                                  @NotNull String receiverNameVariable,
                                  @NotNull String receiverTypeVariable,
                                  boolean pointerOnly) {
    parens(() -> {
      GoMethodDeclaration method = typeSpec != null ? ContainerUtil.getFirstItem(typeSpec.getMethods()) : null;
      Set<String> suggestedNames = method != null ? GoNameSuggestionProvider.getSuggestedNames(Objects.requireNonNull(method.getReceiver()), myFile)
                                                  : Collections.singleton(receiverName(typeSpec));
      myTemplate.addVariable(receiverNameVariable, new GoReceiverNameExpression(typeSpec, suggestedNames), true);
      addWhiteSpace();
      myTemplate.addVariable(receiverTypeVariable, new GoReceiverTypeExpression(typeSpec, pointerOnly), true);
    });
  }

  /**
   * Writes only variable segments, so the names must match those given to setupMethodReceiver for
   * these segments to repeat its values.
   */
  public void setupSecondaryMethodReceiver(@NotNull String receiverNameVariable, @NotNull String receiverTypeVariable) {
    parens(() -> {
      addVariableSegment(receiverNameVariable);
      addWhiteSpace();
      addVariableSegment(receiverTypeVariable);
    });
  }

  @NotNull
  private static String receiverName(@Nullable GoTypeSpec typeSpec) {
    String typeName = typeSpec != null ? typeSpec.getName() : "";
    // Takes the first letter of the decapitalized type name, so "Server" gives "s"; a null spec or
    // an empty name gives "r".
    String s = StringUtil.isEmpty(typeName) ? "r" : String.valueOf(StringUtil.decapitalize(typeName).charAt(0));
    return s;
  }

  public void setupFunctionResult(@Nullable GoType type, boolean stopAt) {
    // Splits a type that may be a type list into its element types before choosing the layout.
    setupFunctionResult(GoTypeUtil.getListOfTypesFromTypeList(type), stopAt);
  }

  public void setupFunctionResult(@NotNull List<GoType> typeList, boolean stopAt) {
    // Two or more results become "(T1, T2)", one becomes a bare type, and none or a void type
    // emits nothing.
    if (typeList.size() > 1) {
      parens(() -> joinWithComma(typeList, type1 -> addTypeVariable(type1, stopAt)));
      return;
    }
    GoType type = ContainerUtil.getFirstItem(typeList);
    if (type == null || type instanceof GoLightType.LightVoidType) return;
    addTypeVariable(type, stopAt);
  }

  /**
   * Used for call arguments. A single argument whose type is a type list, such as a call that
   * returns several values, expands into one named parameter per element type, and every one of
   * them uses the first argument's name suggestions.
   */
  public void setupParameters(@NotNull List<? extends GoTypeOwner> args, boolean argsListHasTripleDot) {
    if (args.size() == 1) {
      GoTypeOwner firstItem = args.get(0);
      GoType type = firstItem.getGoType(null);
      if (type instanceof GoTypeList) {
        parens(() -> joinWithComma(((GoTypeList)type).getTypeList(), t -> {
          addVariableWithSuggestionNames(firstItem);
          addWhiteSpace();
          addTypeVariable(t, true);
        }));
        return;
      }
    }
      
    GoTypeOwner lastArg = ContainerUtil.getLastItem(args);
    parens(() -> joinWithComma(args, typeOwner -> {
      addVariableWithSuggestionNames(typeOwner);
      addWhiteSpace();
      // Only the last argument can be variadic, and only when the call used "...".
      boolean variadic = argsListHasTripleDot && typeOwner == lastArg;
      addTypeVariable(typeOwner.getGoType(null), variadic, true);
    }));
  }

  /**
   * Names are written as fixed text; the types are variables that are not always stops.
   */
  public void setupParameters(@NotNull Iterable<GoNamedElement> parameters) {
    parens(() -> joinWithComma(parameters, param -> {
      addTextSegment(StringUtil.notNullize(param.getName()));
      addWhiteSpace();
      addTypeVariable(param.getGoType(null), false, false);
    }));
  }

  public void setupBracesWithEndVariableBetween() {
    setupBracesWithEndVariableBetween(true);
  }

  /**
   * With addNewLine, the end caret sits on its own line between the braces.
   */
  public void setupBracesWithEndVariableBetween(boolean addNewLine) {
    braces(() -> {
      if (addNewLine) {
        wrapWithNewLines(this::addEndVariable);
      }
      else {
        addEndVariable();
      }
    });
  }

  public void setupResultParameters(@NotNull GoParameters resultParameters, boolean stopAtType) {
    // Result parameters get no parens when they have no declarations and get no generated names.
    setupParameters(resultParameters, false, stopAtType, false);
  }

  private void setupParameters(@NotNull GoParameters parameters,
                               boolean parensRequired,
                               boolean stopAtType,
                               boolean generateMissingNames) {
    // Parens are written when the caller requires them or when there is at least one declaration.
    parens(() -> joinWithComma(parameters.getParameterDeclarationList(), declaration -> {
      List<GoParamDefinition> paramDefinitionList = declaration.getParamDefinitionList();
      // A null declaration type is passed through getInterfaceIfNull before it is used for naming
      // or output.
      GoType declarationType = GoTypeUtil.getInterfaceIfNull(declaration.getType(), parameters);
      if (!paramDefinitionList.isEmpty()) {
        // Each existing name becomes a stop whose default is its current text.
        joinWithComma(paramDefinitionList, this::addVariable);
      }
      else if (generateMissingNames) {
        // A fake type owner carries the declaration's type so name suggestions can be computed for
        // a parameter that has no name.
        GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(declaration.getManager(), declarationType, declaration.getContainingFile());
        myTemplate.addVariable(createParameterNameSuggestedExpression(typeOwner), true);
      }
      addWhiteSpace();
      addTypeVariable(declarationType, declaration.isVariadic(), stopAtType);
    }), parensRequired || !parameters.getParameterDeclarationList().isEmpty());
  }

  /**
   * Produces "map[K]V{}" with the key and value types as stops and the end caret inside the
   * braces.
   */
  public void setupMapLiteral(@NotNull GoMapType mapType) {
    addTextSegment("map[");
    addTypeVariable(mapType.getKeyType(), false);
    addTextSegment("]");
    addTypeVariable(mapType.getValueType(), false);
    addTextSegment("{");
    addEndVariable();
    addTextSegment("}");
  }

  public void setupArrayOrSliceLiteral(@NotNull GoArrayOrSliceType type) {
    addTextSegment("[");
    int length = type.getLength();
    // A length of -1 means none, which gives a slice such as "[]T{}"; a length of 3 gives
    // "[3]T{}".
    if (length != -1) {
      addTextSegment(String.valueOf(type.getLength()));
    }
    addTextSegment("]");
    addTypeVariable(type.getType(), false);
    addTextSegment("{");
    addEndVariable();
    addTextSegment("}");
  }

  /**
   * Each named field becomes a primary variable holding its original text. An embedded field's
   * type text becomes a primary variable too, and its imports are recorded.
   */
  private void setupFieldDeclaration(@NotNull GoFieldDeclaration declaration, @NotNull List<String> names) {
    joinWithComma(declaration.getFieldDefinitionList(), definition -> addPrimaryVariable(names, definition.getText()));
    GoType type = declaration.getType();
    if (type != null) {
      addWhiteSpace();
      addTypeVariable(type, true);
    }
    GoAnonymousFieldDefinition anon = declaration.getAnonymousFieldDefinition();
    if (anon != null) {
      GoRefactoringUtil.TypeTextWithImports typeTextWithImports = GoRefactoringUtil.getTypeTextWithImports(myFile, anon.getType());
      myPathsToImport.addAll(typeTextWithImports.imports);
      addPrimaryVariable(names, typeTextWithImports.typeText);
    }
  }

  private void addPrimaryVariable(@NotNull List<String> names, @NotNull String expressionText) {
    ConstantNode expression = new ConstantNode(expressionText);
    // Named by the list size before the add, so names stay unique and in order: the third call
    // yields VARIABLE_2.
    String name = VARIABLE + names.size();
    names.add(name);
    addPrimaryVariable(name, expression);
  }

  public void addSecondaryVariable(@NotNull String primaryVariableName) {
    addSecondaryVariable(new SmartList<>(primaryVariableName));
  }

  private void addSecondaryVariable(@NotNull List<String> names) {
    // Removes from the front, so keys pair with fields in order; an empty list links to a primary
    // named by the empty string.
    String name = !names.isEmpty() ? names.remove(0) : "";
    String dependantName = name + DEPENDANT;
    addVariableSegment(dependantName);
    addDependantVariable(dependantName, name);
  }

  @NotNull
  private Expression createParameterNameSuggestedExpression(@NotNull GoTypeOwner o) {
    return new GoParameterNameExpression(GoNameSuggestionProvider.getSuggestedNames(o, myFile));
  }

  public void addWhiteSpace() {
    addTextSegment(" ");
  }

  private void addVariableWithSmartCompletion() {
    // The stop's value is computed by the smart-completion macro when the template reaches it.
    myTemplate.addVariable(new MacroCallNode(new CompleteSmartMacro()), true);
  }

  private void addVariable(@NotNull PsiElement element) {
    addVariable(element.getText());
  }

  private void addVariable(@NotNull String text) {
    addVariable(text, true);
  }

  /**
   * at is passed to Template.addVariable as its always-stop-at flag.
   */
  public void addVariable(@NonNls @NotNull String text, boolean at) {
    myTemplate.addVariable(new ConstantNode(text), at);
  }

  private void addTypeVariable(@Nullable GoType originalType, boolean variadic, boolean stopAt) {
    // When variadic, the slice element type is unwrapped and then prefixed, so a []string
    // parameter becomes "...string".
    GoType type = GoTypeUtil.unwrapVariadicArrayOrSliceType(originalType, variadic);
    GoRefactoringUtil.TypeTextWithImports typeTextWithImports = GoRefactoringUtil.getTypeTextWithImports(myFile, type);
    addVariable((variadic ? "..." : "") + typeTextWithImports.typeText, stopAt);
    myPathsToImport.addAll(typeTextWithImports.imports);
  }

  private void addTypeVariable(@Nullable GoType type, boolean stopAt) {
    addTypeVariable(type, stopAt, false, true, false);
  }

  public void addTypeVariable(@Nullable GoType type, boolean stopAt, boolean multiline, boolean canBeEmptyInterface) {
    addTypeVariable(type, stopAt, multiline, canBeEmptyInterface, false);
  }

  public void addEmptyCompositeLiteral(@NotNull GoType type, boolean stopAt, boolean multiline, boolean canBeEmptyInterface) {
    addTypeVariable(type, stopAt, multiline, canBeEmptyInterface, true);
  }

  /**
   * An empty type text, or "interface{}" where it is not allowed, yields an empty stop and records
   * no imports. addBracesAfter appends "{}" to form an empty composite literal such as "Point{}".
   */
  private void addTypeVariable(@Nullable GoType type, boolean stopAt, boolean multiline, boolean canBeEmptyInterface, boolean addBracesAfter) {
    GoRefactoringUtil.TypeTextWithImports typeTextWithImports = GoRefactoringUtil.getTypeTextWithImports(myFile, type, multiline);
    if (StringUtil.isEmpty(typeTextWithImports.typeText) || !canBeEmptyInterface && "interface{}".equals(typeTextWithImports.typeText)) {
      addVariable("", stopAt);
      return;
    }
    String suffix = addBracesAfter ? "{}" : "";
    addVariable(typeTextWithImports.typeText + suffix, stopAt);
    myPathsToImport.addAll(typeTextWithImports.imports);
  }

  private void addVariableWithSuggestionNames(@NotNull GoTypeOwner e) {
    myTemplate.addVariable(createParameterNameSuggestedExpression(e), true);
  }

  public void addPrimaryVariable(@NotNull String name) {
    addPrimaryVariable(name, null);
  }

  public void addPrimaryVariable(@NonNls @NotNull String name, @Nullable Expression expression) {
    // The expression serves both as the variable's expression and as its default value, and the
    // variable is always a stop.
    myTemplate.addVariable(name, expression, expression, true);
  }

  public void addDependantVariable(@NotNull String name, @NotNull String primaryVariableName) {
    // The primary variable's name is the expression, so this variable copies what is typed there;
    // it is never a stop.
    myTemplate.addVariable(name, primaryVariableName, primaryVariableName, false);
  }

  private <T> void joinWithComma(@NotNull Iterable<? extends T> iterable, @NotNull Consumer<? super T> consumer) {
    join(iterable, consumer, ", ");
  }

  /**
   * The separator goes only between items, so an empty iterable emits nothing and a single item
   * emits no separator.
   */
  private <T> void join(@NotNull Iterable<? extends T> iterable,
                        @NotNull Consumer<? super T> consumer,
                        @NotNull String separator) {
    Iterator<? extends T> iterator = iterable.iterator();
    while (iterator.hasNext()) {
      consumer.accept(iterator.next());
      if (iterator.hasNext()) {
        addTextSegment(separator);
      }
    }
  }

  private void braces(@NotNull Runnable r) {
    wrap(r, "{", "}");
  }

  /**
   * When parens are not required, the body is appended with no wrapping.
   */
  private void parens(@NotNull Runnable r, boolean parensRequired) {
    if (parensRequired) {
      wrap(r, "(", ")");
    }
    else {
      r.run();
    }
  }

  private void parens(@NotNull Runnable r) {
    parens(r, true);
  }

  private void wrapWithNewLines(@NotNull Runnable r) {
    wrap(r, "\n", "\n");
  }

  private void wrapWithWhiteSpaces(@NotNull Runnable r) {
    wrap(r, " ", " ");
  }

  /**
   * Appends left, then whatever the body appends, then right, which is what lets the helpers nest.
   */
  private void wrap(@NotNull Runnable r, @NotNull String left, @NotNull String right) {
    addTextSegment(left);
    r.run();
    addTextSegment(right);
  }

  public void addTextSegment(@NonNls @NotNull String text) {
    myTemplate.addTextSegment(text);
  }

  public void addVariableSegment(@NotNull String name) {
    myTemplate.addVariableSegment(name);
  }
  
  public void addEndVariable() {
    myTemplate.addEndVariable();
  }

  @NotNull
  public GoFile getFile() {
    return myFile;
  }

  @NotNull
  public Template getTemplate() {
    return myTemplate;
  }

  public void addListener(@NotNull TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  public void startTemplate(@NotNull Editor editor,
                            int offset,
                            @NotNull @Nls String commandName,
                            @Nullable TextRange rangeToRemove) {
    // Passes the imports gathered by the setup methods.
    startTemplate(editor, offset, commandName, rangeToRemove, myPathsToImport);
  }

  public void startTemplate(@NotNull Editor editor,
                            int offset,
                            @Nullable @Nls String commandName,
                            @Nullable TextRange rangeToRemove,
                            @Nullable Set<GoImport> imports) {
    Project project = myFile.getProject();
    // Does nothing if the project or the editor is already disposed.
    if (project.isDisposed() || editor.isDisposed()) return;

    // Everything runs as one command tied to the editor's document, so it undoes as a unit.
    CommandProcessor.getInstance().executeCommand(
      project, () -> {
        editor.getCaretModel().moveToOffset(offset);
        // The range is deleted after the caret moves and before the template starts, so the
        // template is inserted into the document with that range removed.
        ApplicationManager.getApplication().runWriteAction(() -> {
          if (rangeToRemove != null) {
            editor.getDocument().deleteString(rangeToRemove.getStartOffset(), rangeToRemove.getEndOffset());
          }
        });
        CompositeTemplateEditingListener compositeListener = new CompositeTemplateEditingListener();
        myListeners.forEach(compositeListener::addListener);
        // The import listener is added only when there are imports to add.
        if (!ContainerUtil.isEmpty(imports)) {
          compositeListener.addListener(new TemplateEditingAdapter() {
            @Override
            public void templateFinished(@NotNull Template template, boolean brokenOff) {
              if (!myFile.isValid()) return;
              // In unit-test mode, documents are committed first so the PSI matches the inserted
              // text before imports are added.
              if (ApplicationManager.getApplication().isUnitTestMode()) {
                PsiDocumentManager.getInstance(project).commitAllDocuments();
              }
              // Imports are added inside a write action and an undo-transparent action, so they do
              // not form a separate undo step.
              ApplicationManager.getApplication().runWriteAction(
                () -> CommandProcessor.getInstance().runUndoTransparentAction(
                  () -> GoRefactoringUtil.addImports(myFile, imports)));
            }
          });
        }
        TemplateManager.getInstance(project).startTemplate(editor, getTemplate(), compositeListener);
      }, commandName, null, editor.getDocument()
    );
  }
}
