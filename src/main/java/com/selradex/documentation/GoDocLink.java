/*
 * Encodes a Go element as a documentation link string and decodes such strings into parts used to
 * name and find the target. serialize writes an optional Type-name prefix ending in a colon, then
 * the import path, then an optional '#'-led anchor, and parseLink splits a string along the same
 * separators. The parsed Type turns the anchor into a qualified name and into a condition that
 * tests candidate named elements. For methods, interface method specs and struct fields, the
 * anchor carries package, type and member separated by dots, and the middle part selects the
 * receiver or enclosing type.
 */
package com.selradex.documentation;

import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Documentation link for go elements.
 * Made of an optional element type, a package import path and an optional anchor.
 * <p>
 * links look different for:
 * functions, types, methods, package-level vars and constants, struct fields
 *
 * @see Type
 */
final class GoDocLink {
  /**
   * Null when the link had no prefix, or one that is not a Type constant; then getFqn is null and
   * getCondition matches nothing.
   */
  private final Type myType; // type of go element
  private final String myImportPath; // package import path
  /**
   * Null when the link has no '#'; empty when '#' ends the link, which the getters treat the same
   * as no anchor.
   */
  private final String myAnchor; // optional anchor

  private GoDocLink(@Nullable Type type, @NotNull String importPath, @Nullable String anchor) {
    myType = type;
    myImportPath = importPath;
    myAnchor = anchor;
  }

  @NotNull
  public String getImportPath() {
    return myImportPath;
  }

  @Nullable
  public String getFqn() {
    // For a METHOD anchor "fmt.Stringer.String" this yields "fmt.String"; FUNCTION, TYPE and
    // VAR_OR_CONST anchors are returned unchanged.
    return myType != null && StringUtil.isNotEmpty(myAnchor)
           ? myType.getFqn(myAnchor)
           : null;
  }

  @NotNull
  Condition<GoNamedElement> getCondition() {
    Condition<GoNamedElement> condition = myType != null && StringUtil.isNotEmpty(myAnchor)
                                          ? myType.getCondition(myAnchor)
                                          : Conditions.alwaysFalse();
    return condition;
  }

  static String serialize(@NotNull PsiElement element, @Nullable String importPath, @Nullable String anchor) {
    Type linkType = Type.of(element);
    // Elements that Type.of cannot classify get no prefix; a function gives, for example,
    // FUNCTION:path#anchor.
    String typePrefix = linkType != null ? linkType.name() + ":" : "";
    String anchorSuffix = anchor != null ? "#" + anchor : "";
    return typePrefix + StringUtil.notNullize(importPath) + anchorSuffix;
  }

  @NotNull
  static GoDocLink parseLink(@NotNull String link) {
    // Only the first colon splits off the type; with no colon, typeEndIndex + 1 is zero and the
    // whole link is kept below.
    int typeEndIndex = link.indexOf(":");
    Type type = null;
    try {
      // An unknown prefix leaves the type null instead of failing the parse.
      type = typeEndIndex != -1 ? Type.valueOf(link.substring(0, typeEndIndex)) : null;
    }
    catch (IllegalArgumentException ignored) {
    }
    String linkNoType = link.substring(typeEndIndex + 1);
    int hash = linkNoType.indexOf('#');
    String importPath = hash >= 0 ? linkNoType.substring(0, hash) : linkNoType;
    String anchor = hash >= 0 ? linkNoType.substring(Math.min(hash + 1, linkNoType.length())) : null;
    return new GoDocLink(type, importPath, anchor);
  }

  /**
   * Kind of linked element; each constant holds the PSI class its targets must be instances of,
   * and the three member kinds override naming and matching to read a package.Type.member anchor.
   */
  private enum Type {
    FUNCTION(GoFunctionDeclaration.class),
    TYPE(GoTypeSpec.class),
    VAR_OR_CONST(GoVarOrConstDefinition.class),
    /**
     * Packages have no element class, so their fqn is null and their condition matches nothing.
     */
    PACKAGE(null),
    METHOD(GoMethodDeclaration.class) {
      @Nullable
      @Override
      String getFqn(@NotNull String anchor) {
        return getFieldOrMethodFqn(anchor);
      }

      @Override
      @NotNull
      Condition<GoNamedElement> getCondition(@NotNull String anchor) {
        String type = parseType(anchor);
        // An anchor with fewer than two dots names no type, so nothing can match.
        if (type == null) {
          Condition<GoNamedElement> condition = Conditions.alwaysFalse();
          return condition;
        }
        // The base condition checks the class first, which makes the cast below valid; the
        // receiver type goes through unwrapPointerIfNeeded before its text is compared with the
        // anchor's type part.
        Condition<GoNamedElement> baseCondition = super.getCondition(anchor);
        Condition<GoNamedElement> condition = element -> {
          if (!baseCondition.value(element)) return false;
          GoType receiverType = GoPsiImplUtil.unwrapPointerIfNeeded(((GoMethodDeclaration)element).getReceiverType());
          return receiverType != null && type.equals(receiverType.getText());
        };
        return condition;
      }
    },
    METHOD_SPEC(GoMethodSpec.class) {
      @Nullable
      @Override
      String getFqn(@NotNull String anchor) {
        return getFieldOrMethodFqn(anchor);
      }

      @Override
      @NotNull
      Condition<GoNamedElement> getCondition(@NotNull String anchor) {
        String type = parseType(anchor);
        if (type == null) {
          Condition<GoNamedElement> condition = Conditions.alwaysFalse();
          return condition;
        }
        // An interface method spec matches only when its enclosing type spec has the anchor's type
        // name.
        Condition<GoNamedElement> condition = getTypeSpecCondition(super.getCondition(anchor), type);
        return condition;
      }
    },
    FIELD(GoFieldDefinition.class) {
      @Nullable
      @Override
      String getFqn(@NotNull String anchor) {
        return getFieldOrMethodFqn(anchor);
      }

      @Override
      @NotNull
      Condition<GoNamedElement> getCondition(@NotNull String anchor) {
        String type = parseType(anchor);
        if (type == null) {
          Condition<GoNamedElement> condition = Conditions.alwaysFalse();
          return condition;
        }
        Condition<GoNamedElement> condition = getTypeSpecCondition(super.getCondition(anchor), type);
        return condition;
      }
    };

    // null for packages
    protected final Class<? extends GoNamedElement> myElementClass;

    Type(@Nullable Class<? extends GoNamedElement> elementClass) {
      myElementClass = elementClass;
    }

    @Nullable
    String getFqn(@NotNull String anchor) {
      // Default for top-level kinds: the anchor already is the qualified name.
      return myElementClass != null ? anchor : null;
    }

    @NotNull
    Condition<GoNamedElement> getCondition(@NotNull String anchor) {
      Condition<GoNamedElement> condition = myElementClass != null ? myElementClass::isInstance : Conditions.alwaysFalse();
      return condition;
    }

    @Nullable
    private static String parseType(@NotNull String anchor) {
      Pair<Integer, Integer> boundaries = getTypeBoundaries(anchor);
      return boundaries != null ? anchor.substring(boundaries.first, boundaries.second) : null;
    }

    @Nullable
    private static String getFieldOrMethodFqn(@NotNull String anchor) {
      Pair<Integer, Integer> boundaries = getTypeBoundaries(anchor);
      // Drops the type part: for "fmt.Stringer.String" with boundaries (4, 12) this joins "fmt"
      // and "String" into "fmt.String".
      return boundaries != null
             ? String.format("%s.%s", anchor.substring(0, boundaries.first - 1), anchor.substring(boundaries.second + 1))
             : null;
    }

    @Nullable
    private static Pair<Integer, Integer> getTypeBoundaries(@NotNull String anchor) {
      // Boundaries are the start and end of the text between the first and second dots; for
      // "fmt.Stringer.String" they are (4, 12).
      int packageEnd = anchor.indexOf(".");
      int typeEnd = anchor.indexOf(".", packageEnd + 1);
      // Once both dots are found, typeEnd > packageEnd always holds, since the second search
      // starts after the first dot.
      return packageEnd >= 0 && typeEnd >= 0 && typeEnd > packageEnd ? Pair.create(packageEnd + 1, typeEnd) : null;
    }

    @NotNull
    static Condition<GoNamedElement> getTypeSpecCondition(@NotNull Condition<? super GoNamedElement> baseCondition, @NotNull String type) {
      Condition<GoNamedElement> condition = element -> {
        if (!baseCondition.value(element)) return false;
        // The nearest GoTypeSpec ancestor, looked up through stubs or PSI, is the type the member
        // belongs to.
        GoTypeSpec typeSpec = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTypeSpec.class);
        return typeSpec != null && type.equals(typeSpec.getName());
      };
      return condition;
    }

    @Nullable
    private static Type of(@Nullable PsiElement element) {
      if (element == null) return null;
      PsiFile file = element.getContainingFile();
      // Only elements inside a Go file get element kinds, directories become packages, and
      // anything else gets null.
      if (file instanceof GoFile) {
        if (element instanceof GoFunctionDeclaration) return FUNCTION;
        else if (element instanceof GoTypeSpec) return TYPE;
        else if (element instanceof GoVarOrConstDefinition) return VAR_OR_CONST;
        else if (element instanceof GoMethodDeclaration) return METHOD;
        else if (element instanceof GoMethodSpec && ((GoMethodSpec)element).getTypeReferenceExpression() == null) return METHOD_SPEC;
        else if (element instanceof GoFieldDefinition) return FIELD;
      }
      else if (element instanceof PsiDirectory) {
        return PACKAGE;
      }
      return null;
    }
  }
}
