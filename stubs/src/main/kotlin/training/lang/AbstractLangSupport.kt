// Stand-in for the host: AbstractLangSupport, what the lesson framework needs to know about a course's language.
package training.lang

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import training.project.ReadMeCreator

abstract class AbstractLangSupport {
  open val defaultProductName: String? = null

  open val readMeCreator: ReadMeCreator? = null

  /** The lesson file's name when the lesson names none. */
  abstract fun getFilename(): String

  /** The folder of the learning project. */
  abstract fun getContentRootDirectoryName(): String

  /** The id of the course's language. */
  abstract fun getPrimaryLanguage(): String

  abstract fun getLangCourseFeedback(): String?

  abstract fun checkSdk(sdk: Sdk?, project: Project)

  /** Run on the learning project once it is set up. */
  open fun applyToProjectAfterConfigure(): (Project) -> Unit = {}
}
