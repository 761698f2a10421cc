package themes

import android.content.res.Resources
import android.graphics.Color

/** Reads theme values from resources by name, in the given package. */
object ThemeResources {
    /**
     * getIdentifier returns 0 for an unknown name, and reading id 0 throws
     * Resources.NotFoundException.
     */
    fun getInteger(resources: Resources, name: String, packageName: String): Int =
        resources.getInteger(resources.getIdentifier(name, "integer", packageName))

    fun getStringArray(resources: Resources, name: String, packageName: String): Array<String> =
        resources.getStringArray(resources.getIdentifier(name, "array", packageName))

    fun parseColor(text: String): Int = Color.parseColor(text)
}
