/*
 * Adds completion items for the Go `type` keyword: a plain keyword item, `struct` and `interface`
 * skeleton items, and an item that opens a generate-from-JSON dialog. The contributor registers
 * the same provider class twice, once for top-level positions and once for identifiers inside
 * blocks. The boolean it passes only decides whether the skeleton items also match the words
 * `struct` and `interface`. Picking a skeleton item runs a TypeInsertHandler that builds a live
 * template, while the JSON item hands the inserted range to an intention's dialog.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoGenerateTypeFromJsonIntention;
import com.selradex.psi.GoFile;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class GoTypeKeywordCompletionContributor extends CompletionContributor {
  public GoTypeKeywordCompletionContributor() {
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.topLevelPattern(), new TypeCompletionProvider(true));
    // Inside blocks the skeleton items match only the typed word `type`, because `false` skips the
    // extra lookup strings.
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.insideBlockPattern(GoTypes.IDENTIFIER), new TypeCompletionProvider(false));
  }

  private static final class TypeCompletionProvider extends CompletionProvider<CompletionParameters> {
    /**
     * Static, so both registered providers share one keyword provider for the bare `type` item;
     * its arguments are passed on unchanged.
     */
    @NotNull private static final GoKeywordCompletionProvider KEYWORD_COMPLETION_PROVIDER = new GoKeywordCompletionProvider(5, "type");
    private final boolean myIsTopLevelCompletion;

    private TypeCompletionProvider(boolean isTopLevelCompletion) {
      myIsTopLevelCompletion = isTopLevelCompletion;
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      KEYWORD_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
      
      LookupElementBuilder typeStruct = LookupElementBuilder.create("type").withTailText(" name struct {...}")
        .withInsertHandler(TypeInsertHandler.Struct.INSTANCE);
      // At top level, typing `struct` or `interface` also finds these items; for example, `struct`
      // matches the first one even though its main text is `type`.
      if (myIsTopLevelCompletion) {
        typeStruct = typeStruct.withLookupString("struct");
      }
      // Priority 5.0 ranks both skeleton items above the JSON item at 4.0.
      result.addElement(PrioritizedLookupElement.withPriority(typeStruct, 5.0));

      LookupElementBuilder typeInterface = LookupElementBuilder.create("type").withTailText(" name interface {...}")
        .withInsertHandler(TypeInsertHandler.Interface.INSTANCE);
      if (myIsTopLevelCompletion) {
        typeInterface = typeInterface.withLookupString("interface");
      }
      result.addElement(PrioritizedLookupElement.withPriority(typeInterface, 5.0));
      
      // NEVER_AUTOCOMPLETE stops this item from being inserted by itself when it is the only
      // match, so the dialog opens only when the user picks it.
      LookupElement generateTypeFromJson
        = LookupElementBuilder.create("type").withTailText(" from json...").withIcon(AllIcons.Actions.RealIntentionBulb)
                              .withInsertHandler(new GenerateFromJsonHandler()).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
      result.addElement(PrioritizedLookupElement.withPriority(generateTypeFromJson, 4.0));
    }
  }

  private static class GenerateFromJsonHandler implements InsertHandler<LookupElement> {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      // Covers the text the lookup just inserted, from the start offset to the tail offset; the
      // intention gets this range along with the editor and file.
      TextRange rangeToRemove = TextRange.create(context.getStartOffset(), context.getTailOffset());

      GoGenerateTypeFromJsonIntention.showDialogAndGenerate(context.getProject(), context.getEditor(), (GoFile)context.getFile(), rangeToRemove);
    }
  }

  private abstract static class TypeInsertHandler implements InsertHandler<LookupElement> {
    /**
     * The keyword placed after the name in the template, either `struct` or `interface`, set by
     * the subclass.
     */
    @NotNull private final String myType; 
    
    TypeInsertHandler(@NotNull String type) {
      myType = type;
    }
    
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement element) {
      GoFile file = ObjectUtils.tryCast(context.getFile(), GoFile.class);
      // Outside a Go file nothing more happens, and the lookup text stays as completion inserted
      // it.
      if (file == null) {
        return;
      }
      GoTemplate template = new GoTemplate(file);
      template.addTextSegment("type ");
      // For `struct` the template yields `type name struct {`, a newline, the end position, then a
      // newline and `}`, where `name` is the default text of the NAME variable.
      template.addPrimaryVariable("NAME", new ConstantNode("name"));
      template.addTextSegment(" ");
      template.addTextSegment(myType);
      template.addTextSegment(" {\n");
      template.addEndVariable();
      template.addTextSegment("\n}");

      // The template starts at the start offset and receives the inserted item's range and a
      // localized command name.
      template.startTemplate(context.getEditor(), context.getStartOffset(), GoBundle.message("go.completion.insert.type.name.command.name"),
                             TextRange.create(context.getStartOffset(), context.getTailOffset()));
    }

    static class Struct extends TypeInsertHandler {
      static final TypeInsertHandler.Struct INSTANCE = new Struct();
      Struct() {super("struct");}
    }

    static class Interface extends TypeInsertHandler {
      static final TypeInsertHandler.Interface INSTANCE = new Interface();
      Interface() {super("interface");}
    }
  }
}
