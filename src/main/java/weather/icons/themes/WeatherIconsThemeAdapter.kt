/*
 * Shows a list where each row presents one weather icon theme: its title, four sample icons loaded
 * from the theme's own installed package, and its background color. onCreateViewHolder inflates a
 * row and MyViewHolder caches its views; onBindViewHolder picks the theme by position and hands it
 * to bindTheme. bindTheme asks loadIcon for icons 32, 30, 12 and 14; loadIcon builds each resource
 * name with padNumber and looks it up in the theme package. The activity is held through a weak
 * reference and read again on each use. All rows share one click listener, which must be set
 * before rows are bound.
 */
package weather.icons.themes

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.weather.icons.micona.R
import java.lang.ref.WeakReference

class WeatherIconsThemeAdapter(
    private val activityRef: WeakReference<Activity>,
    private val themes: List<WeatherIconTheme>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read at bind time only, so rows bound before setOnThemeClickListener is called get no click
     * handler until they are bound again.
     */
    private var listener: OnThemeClickListener? = null

    interface OnThemeClickListener {
        fun onThemeClick(theme: WeatherIconTheme)
    }

    private class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView
        val icon1: ImageView
        val icon2: ImageView
        val icon3: ImageView
        val icon4: ImageView
        val iconsLayout: LinearLayout

        init {
            view.isClickable = true
            titleView = view.findViewById(R.id.txtIconTitle)
            icon1 = view.findViewById(R.id.imgIcon1)
            icon2 = view.findViewById(R.id.imgIcon2)
            icon3 = view.findViewById(R.id.imgIcon3)
            icon4 = view.findViewById(R.id.imgIcon4)
            iconsLayout = view.findViewById(R.id.iconsLayout)
        }

        fun getIconsTitle(): TextView {
            return titleView
        }
    }

    // Loads the drawable "wi_<number>_<suffix>" from the theme's package; null on any failure
    private fun loadIcon(
        context: Context?,
        number: Int,
        theme: WeatherIconTheme
    ): Drawable? {
        // For number 5 and suffix "x" this gives "wi_05_x"; 32 gives "wi_32_x".
        val strIcon = "wi_${padNumber(number, 2)}_${theme.iconSuffix}"
        try {
            // If the activity has been collected, the !! throws and the catch below returns null,
            // leaving the icon empty.
            val themeResources = context!!.packageManager
                .getResourcesForApplication(theme.packageName) ?: return null
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws, which also
            // ends in null.
            return themeResources
                .getDrawable(
                    themeResources.getIdentifier(
                        strIcon,
                        "drawable", theme.packageName
                    )
                )
        } catch (e: Exception) {
        }
        return null
    }

    companion object {
        /**
         * Pad a number with zero
         */
        fun padNumber(number: Int, width: Int): String {
            // Prepends '0' one pass at a time until the width is reached: 5 with width 2 gives
            // "5", then "05". Text already at or past the width, such as "123" or "-5", is
            // returned unchanged.
            var builder = StringBuilder().append(number)
            var ret = ""
            while (true) {
                ret = builder.append(ret).toString()
                if (ret.length >= width) break
                builder = StringBuilder().append('0')
            }

            return ret
        }
    }

    private fun bindTheme(
        theme: WeatherIconTheme,
        holder: RecyclerView.ViewHolder
    ) {
        try {
            // Safe to cast because onBindViewHolder passes only MyViewHolder instances.
            val h = holder as MyViewHolder
            h.getIconsTitle().text = theme.title
            h.icon1.setImageDrawable(loadIcon(activityRef.get(), 32, theme))
            h.icon2.setImageDrawable(loadIcon(activityRef.get(), 30, theme))
            h.icon3.setImageDrawable(loadIcon(activityRef.get(), 12, theme))
            h.icon4.setImageDrawable(loadIcon(activityRef.get(), 14, theme))
            h.iconsLayout.setBackgroundColor(theme.backgroundColor)
            if (listener != null) {
                // Each theme captures its own theme in the lambda, so a recycled row reports
                // whichever theme it was bound to last.
                holder.itemView.setOnClickListener { view ->
                    listener!!.onThemeClick(
                        theme
                    )
                }
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            // Guards against a position outside the list, in which case the row is left with its
            // previous contents.
            if (position < themes.size) {
                val theme = themes[position]
                bindTheme(theme, holder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passes false for attachToRoot because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(activityRef.get()).inflate(
            R.layout.weather_icons_rowlayout,
            parent, false
        )
        return MyViewHolder(view)
    }

    fun setOnThemeClickListener(listener: OnThemeClickListener?) {
        this.listener = listener
    }
}
