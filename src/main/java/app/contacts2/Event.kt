/*
 * Models one dated event and builds the insert or update for its Event Data row. putColumns
 * formats START_DATE and maps the label through EventLabels, where anniversary, other and birthday
 * become codes and any other name is kept as custom text.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import app.labels.EventLabels
import app.labels.Label
import java.util.Locale
import java.util.Objects

/** A dated event (birthday, anniversary...); the year may be unknown. Equality leaves metadata out. */
class Event(
    val year: Int?,
    val month: Int,
    val day: Int,
    val label: Label,
    val metadata: Metadata?
) {
    /**
     * Called with no arguments, the row back-references operation 0 of the batch.
     */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Event.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /** START_DATE in the two forms the cursor reader accepts: "1990-07-15", or "--07-15" without a year. */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(
            CommonDataKinds.Event.START_DATE,
            if (year != null) String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
            else String.format(Locale.ROOT, "--%02d-%02d", month, day)
        )
        .withLabel(EventLabels.format(label.type, label.customName))

    /**
     * A null year equals only another null year, which matches the two START_DATE forms. Month and
     * day are written as given, zero-padded to two digits, with no range check.
     */
    override fun equals(other: Any?): Boolean = other is Event && year == other.year &&
        month == other.month && day == other.day && label == other.label

    override fun hashCode(): Int = Objects.hash(year, month, day, label)
}
