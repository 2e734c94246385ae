package app.labels

/** A row's label: a standard name such as "mobile", or "custom" with the user's own [customName]. */
data class Label(val type: String, val customName: String? = null)
