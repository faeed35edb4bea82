// Stand-in for the host: CourseManager, the language supports and lessons that plug-in descriptors register.
package training.learn

import com.intellij.ide.plugins.PluginDescriptorLoader
import training.lang.AbstractLangSupport
import training.learn.course.KLesson

/**
 * Reads `<extensions defaultExtensionNs="training">`: `ift.language.extension` (language,
 * implementationClass) gives a language support, `learningCourse` (language, lesson) one lesson of
 * that language's course, in descriptor order.
 */
object CourseManager {
  fun langSupports(): List<AbstractLangSupport> =
    PluginDescriptorLoader.getExtensions("training.ift.language.extension").mapNotNull { it.instance as? AbstractLangSupport }

  fun langSupport(languageId: String): AbstractLangSupport? =
    PluginDescriptorLoader.getExtensions("training.ift.language.extension")
      .firstOrNull { it.getAttribute("language") == languageId }?.instance as? AbstractLangSupport

  /** The lesson classes named for the language. */
  fun lessonClassNames(languageId: String): List<String> =
    PluginDescriptorLoader.getExtensions("training.learningCourse")
      .filter { it.getAttribute("language") == languageId }
      .mapNotNull { it.getAttribute("lesson") }

  /** The language's lessons, made from their classes; one that can't be made is left out with a warning. */
  fun lessons(languageId: String): List<KLesson> = lessonClassNames(languageId).mapNotNull { className ->
    try {
      Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as KLesson
    }
    catch (e: ReflectiveOperationException) {
      System.err.println("host: cannot make lesson $className: $e")
      null
    }
    catch (e: LinkageError) {
      System.err.println("host: cannot make lesson $className: $e")
      null
    }
  }
}
