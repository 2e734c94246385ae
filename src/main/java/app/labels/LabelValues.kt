package app.labels

/**
 * What a label writes to a Data row: the TYPE code, the LABEL text and the code that means
 * "custom" (the arguments of putTypeAndLabel).
 */
data class LabelValues(val type: Int, val label: String, val customType: Int?)
