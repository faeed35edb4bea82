/*
 * Supplies find-usages support for Go code in the IDE. It decides which PSI elements can be
 * searched, names the kind of each element for display, and provides the word scanner used to
 * index identifiers, comments and strings. canFindUsagesFor delegates to the public static
 * accepts, so other code can apply the same eligibility check. getType tests a fixed chain of
 * instanceof checks, and the first branch that matches wins. Descriptive and node names come from
 * UsageViewUtil rather than from the elements themselves.
 */
package com.selradex.usages;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.lexer.GoLexer;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.lang.cacheBuilder.DefaultWordsScanner;
import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.usageView.UsageViewUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFindUsagesProvider implements FindUsagesProvider {
  @Nullable
  @Override
  public WordsScanner getWordsScanner() {
    // Files are lexed with GoLexer. IDENTIFIER tokens are indexed as code words, while comment and
    // string-literal tokens are indexed as their own contexts, so a name can also be found where
    // it appears in comments or strings.
    return new DefaultWordsScanner(new GoLexer(),
                                   TokenSet.create(GoTypes.IDENTIFIER),
                                   GoParserDefinition.Lazy.COMMENTS,
                                   GoParserDefinition.Lazy.STRING_LITERALS);
  }

  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement element) {
    return accepts(element);
  }

  @Contract("null -> false")
  public static boolean accepts(@Nullable PsiElement element) {
    // A null element returns false, which keeps the promise made by the contract annotation.
    if (element == null) return false;
    // An import spec is searchable only when it introduces an alias. Dot imports and side-effect
    // imports are rejected even when getAlias returns a value.
    if (element instanceof GoImportSpec) {
      GoImportSpec importSpec = (GoImportSpec)element;
      return importSpec.getAlias() != null && !importSpec.isDot() && !importSpec.isForSideEffects();
    }
    // A package qualifies in either of two forms: as a package clause node, or as any element that
    // GoPackageUtil.isGoPackage recognises.
    return element instanceof GoNamedElement || element instanceof GoPackageClause || GoPackageUtil.isGoPackage(element);
  }

  @Nullable
  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    // Every element shares this single help topic id.
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    // Branches are tested in order and the first match wins. An element that satisfies several
    // checks therefore gets the label of the earliest one.
    if (element instanceof GoMethodDeclaration) {
      return GoBundle.message("go.terms.method");
    }
    if (element instanceof GoFunctionDeclaration) {
      return GoBundle.message("go.terms.function");
    }
    if (element instanceof GoFunctionLit) {
      return GoBundle.message("go.terms.closure");
    }
    // Specs, single definitions and whole declarations all share one constant label; the variable
    // branch below follows the same pattern.
    if (element instanceof GoConstSpec || element instanceof GoConstDefinition || element instanceof GoConstDeclaration) {
      return GoBundle.message("go.terms.constant");
    }
    if (element instanceof GoVarSpec || element instanceof GoVarDefinition || element instanceof GoVarDeclaration) {
      return GoBundle.message("go.terms.variable");
    }
    if (element instanceof GoParamDefinition) {
      return GoBundle.message("go.terms.parameter");
    }
    if (element instanceof GoFieldDefinition) {
      return GoBundle.message("go.terms.field");
    }
    if (element instanceof GoAnonymousFieldDefinition) {
      return GoBundle.message("go.terms.anonymous.field");
    }
    if (element instanceof GoTypeSpec) {
      // An alias such as `type A = B` gets its own label. Any other spec is labelled an interface
      // only when its underlying type is an interface, so `type R interface{}` gives interface and
      // `type P struct{}` gives type.
      if (((GoTypeSpec)element).isTypeAlias()) {
        return GoBundle.message("go.terms.type.alias");
      } else {
       return ((GoTypeSpec)element).getSpecType().getType() instanceof GoInterfaceType ? GoBundle.message("go.terms.interface") : GoBundle.message("go.terms.type");
      }
    }
    if (element instanceof GoTypeDeclaration) {
      return GoBundle.message("go.terms.type");
    }
    if (element instanceof GoImportDeclaration) {
      return GoBundle.message("go.terms.import");
    }
    if (element instanceof GoImportSpec) {
      return GoBundle.message("go.terms.import.alias");
    }
    if (element instanceof GoReceiver) {
      return GoBundle.message("go.terms.receiver");
    }
    if (element instanceof GoMethodSpec) {
      return GoBundle.message("go.terms.method.specification");
    }
    if (element instanceof GoLabelDefinition) {
      return GoBundle.message("go.terms.label");
    }
    // This uses the same two package tests as accepts, so every package that passes accepts
    // receives this label.
    if (element instanceof GoPackageClause || GoPackageUtil.isGoPackage(element)) {
      return GoBundle.message("go.terms.package");
    }
    // Concrete type kinds are checked first. The string test uses GoTypeUtil with a null context
    // and sits between the array/slice and channel checks.
    if (element instanceof GoType) {
      if (element instanceof GoMapType) {
        return GoBundle.message("go.terms.map");
      }
      if (element instanceof GoArrayOrSliceType) {
        return ((GoArrayOrSliceType)element).isArray() ? GoBundle.message("go.terms.array") : GoBundle.message("go.terms.slice");
      }
      if (GoTypeUtil.isString((GoType)element, null)) {
        return GoBundle.message("go.terms.string");
      }
      if (element instanceof GoChannelType) {
        return GoBundle.message("go.terms.chan");
      }
      if (element instanceof GoFunctionType) {
        return GoBundle.message("go.terms.function");
      }
      if (element instanceof GoPointerType) {
        return GoBundle.message("go.terms.pointer");
      }
      if (element instanceof GoInterfaceType) {
        return GoBundle.message("go.terms.interface");
      }
      if (element instanceof GoStructType) {
        return GoBundle.message("go.terms.struct");
      }
      // An untyped light type reports its default type name instead of a bundle term.
      if (element instanceof GoLightType.LightUntypedType) {
        return ((GoLightType.LightUntypedType)element).getDefaultTypeName();
      }
      // Any other type falls back to its own presentation text.
      return ((GoType)element).getPresentationText();
    }
    if (element instanceof GoStatement) {
      return GoBundle.message("go.terms.statement");
    }
    if (element instanceof GoTopLevelDeclaration) {
      return GoBundle.message("go.terms.declaration");
    }
    if (element instanceof GoCaseClause) {
      return GoBundle.message("go.terms.case");
    }
    // An unmatched element yields an empty string, which still satisfies the @NotNull annotation.
    return "";
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    return UsageViewUtil.getLongName(element);
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    // useFullName is ignored, so the short name is always returned.
    return UsageViewUtil.getShortName(element);
  }
}
