package text

/** String helpers in the form that compiled Kotlin calls carry: a defaults mask and a marker last. */
object StringUtil {
    @JvmStatic
    fun hasText(s: String, part: String, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
        s.contains(part, ignoreCase)

    @JvmStatic
    fun replaceText(s: String, old: String, new: String, ignoreCase: Boolean, mask: Int, marker: Any?): String =
        s.replace(old, new, ignoreCase)

    @JvmStatic
    fun matchesText(s: String, part: String, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
        hasText(s, part, ignoreCase, mask, marker)
}
