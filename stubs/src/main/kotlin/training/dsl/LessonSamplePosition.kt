// Stand-in for the host: LessonSamplePosition, a marked place of a lesson sample (a caret, maybe a selection).
package training.dsl

/** [startOffset] is where the caret goes; [selection] is the marked range (start, end), if the marker selects. */
class LessonSamplePosition(val id: Int, val startOffset: Int, val selection: Pair<Int, Int>? = null)
