/*
 * Builds a content-provider insert that writes one website row into the contacts Data table. A
 * Website holds a URL, a label and metadata, and compares by URL and label only. toOperation
 * forwards to the companion builder, which links the row to its raw contact, adds the MIME type,
 * URL and formatted label, and returns the finished operation.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Data
import app.common.putLabelValues
import app.labels.Label
import app.labels.LabelFormatter
import java.util.Objects

class Website(
    val url: String?,
    val label: Label,
    val metadata: Metadata?
) {

    /**
     * Equality ignores metadata, so two websites that differ only in metadata are equal. hashCode
     * uses the same two fields, so it stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Website) return false

        return url == other.url && label == other.label
    }

    override fun hashCode(): Int = Objects.hash(url, label)

    override fun toString() = "Website(url=$url, label=$label, metadata=$metadata)"

    /** The insert of this website's Data row; see [buildInsertOperation]. */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = buildInsertOperation(this, rawContactId, rawContactIndex, yieldAllowed)

    companion object {
        // The caller may give a known rawContactId. Otherwise the row points back to an earlier
        // operation in the same batch. For example, with backReferenceIndex 0, it uses the id
        // produced by operation 0 of that batch, such as a raw contact insert.
        fun buildInsertOperation(
            website: Website,
            rawContactId: Long? = null,
            backReferenceIndex: Int = 0,
            yieldAllowed: Boolean = false
        ): ContentProviderOperation {
            // The label type and custom name are turned into column values here, and
            // putLabelValues writes them below.
            val labelValues = LabelFormatter.format(website.label.type, website.label.customName)

            val builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .apply {
                    if (rawContactId != null) withValue(Data.RAW_CONTACT_ID, rawContactId)
                    else withValueBackReference(Data.RAW_CONTACT_ID, backReferenceIndex)

                    // Yield is only requested when asked for; by default the builder is left
                    // unchanged.
                    if (yieldAllowed) withYieldAllowed(true)
                    else Unit
                }

            with (builder) {
                withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                withValue(CommonDataKinds.Website.URL, website.url)
                putLabelValues(this, labelValues)
            }

            return builder.build()
        }
    }
}
