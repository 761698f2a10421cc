package weather.icons.themes

/**
 * One icon theme, read from a "skin_N" array. The icons in the theme's package are named
 * "wi_NN_<iconSuffix>", where the suffix is the theme's numeric id.
 */
class WeatherIconTheme(
    val packageName: String,
    description: String,
    val title: String,
    val iconSuffix: String,
    index: Int,
    isActive: Boolean,
    isInstalled: Boolean,
    previewUrl: String,
    val backgroundColor: Int,
    conditionsColor: Int,
    detailsColor: Int,
    hasWindinmPhL: Boolean,
    val isProTheme: Boolean
)
