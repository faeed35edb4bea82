// Stand-in for the host: LessonProperties, when a lesson can start.
package training.learn.course

/** [canStartInDumbMode]: the lesson may start while indexes are built; [openFileAtStart]: its file opens when it starts. */
class LessonProperties(val canStartInDumbMode: Boolean = false, val openFileAtStart: Boolean = true)
