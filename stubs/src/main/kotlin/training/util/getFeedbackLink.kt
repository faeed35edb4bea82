// Stand-in for the host: getFeedbackLink, the page where learners send feedback on a course.
package training.util

import training.lang.AbstractLangSupport

/** The stand-in host knows no feedback page for any course. */
fun getFeedbackLink(langSupport: AbstractLangSupport, ownRegistry: Boolean): String? = null
