/*
 * Plugs a CatBoost ranking model, named by the go_features and go_model arguments, into the IDE's
 * machine-learning completion ranking for Go files only, and turns it on by default.
 */
package com.selradex.completion.ml

import com.selradex.GoLanguage
import com.selradex.i18n.GoBundle
import com.intellij.internal.ml.catboost.CatBoostJarCompletionModelProvider
import com.intellij.internal.ml.completion.DecoratingItemsPolicy
import com.intellij.lang.Language

class GoMLRankingProvider
  : CatBoostJarCompletionModelProvider(GoBundle.message("go.settings.completion.ml.display.name"), "go_features", "go_model") {
  override fun isLanguageSupported(language: Language): Boolean = language.`is`(GoLanguage.INSTANCE)

  override fun isEnabledByDefault(): Boolean = true

  // Combines an absolute threshold of 3.0 with a relative threshold of 1.5 to choose which ranked
  // items get decorated.
  override fun getDecoratingPolicy(): DecoratingItemsPolicy =
    DecoratingItemsPolicy.Composite(
      DecoratingItemsPolicy.ByAbsoluteThreshold(3.0),
      DecoratingItemsPolicy.ByRelativeThreshold(1.5)
    )
}
