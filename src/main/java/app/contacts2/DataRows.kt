package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.Data
import app.common.putLabelValues
import app.labels.LabelValues

/**
 * Starts the insert of one Data row of [mimeType], as Website.buildInsertOperation does: the raw
 * contact is [rawContactId] when known, otherwise the result of the operation at [rawContactIndex]
 * in the same batch.
 */
internal fun newDataInsert(
    mimeType: String,
    rawContactId: Long?,
    rawContactIndex: Int,
    yieldAllowed: Boolean
): ContentProviderOperation.Builder {
    val builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
    if (rawContactId != null) builder.withValue(Data.RAW_CONTACT_ID, rawContactId)
    else builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
    if (yieldAllowed) builder.withYieldAllowed(true)
    return builder.withValue(Data.MIMETYPE, mimeType)
}

/** Starts the update of the existing Data row [dataId]; its raw contact and mimetype stay. */
fun newDataUpdate(dataId: String): ContentProviderOperation.Builder =
    ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection("${Data._ID} = ?", arrayOf(dataId))

/**
 * Writes TYPE (data2) and, for a custom label, LABEL (data3). LABEL is cleared first, so an update
 * from a custom label to a standard one drops the old name.
 */
fun ContentProviderOperation.Builder.withLabel(labelValues: LabelValues): ContentProviderOperation.Builder {
    withValue(Data.DATA3, null)
    putLabelValues(this, labelValues)
    return this
}
