package app.common

import android.content.ContentProviderOperation
import android.content.ContentValues
import app.contacts.putTypeAndLabel
import app.labels.LabelValues

/** Puts TYPE and, for a custom label, LABEL on [builder], by the rule of putTypeAndLabel. */
fun putLabelValues(builder: ContentProviderOperation.Builder, labelValues: LabelValues) {
    val values = ContentValues()
    putTypeAndLabel(values, labelValues.type, labelValues.label, labelValues.customType)
    builder.withValues(values)
}
