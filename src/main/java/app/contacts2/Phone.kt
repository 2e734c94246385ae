/*
 * Models one phone number and builds the insert or update for its Phone Data row. putColumns
 * writes the number, its normalized form, the primary flag and the label mapped through
 * PhoneLabels.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import app.labels.Label
import app.labels.PhoneLabels
import java.util.Objects

/** A phone number of a contact. Equality leaves metadata out, as Website does. */
class Phone(
    val number: String,
    val normalizedNumber: String?,
    val isPrimary: Boolean?,
    val label: Label,
    val metadata: Metadata?
) {
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /**
     * For example, "mobile" gives TYPE 2 with an empty label. A name the table lacks, such as
     * "salon", gives custom code 0 with label "salon".
     */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(CommonDataKinds.Phone.NUMBER, number)
        .withValue(CommonDataKinds.Phone.NORMALIZED_NUMBER, normalizedNumber)
        .withValue(CommonDataKinds.Phone.IS_PRIMARY, if (isPrimary == true) 1 else 0)
        .withLabel(PhoneLabels.format(label.type, label.customName))

    /**
     * normalizedNumber takes part, so the same number with and without a normalized form compares
     * unequal.
     */
    override fun equals(other: Any?): Boolean = other is Phone && number == other.number &&
        normalizedNumber == other.normalizedNumber && isPrimary == other.isPrimary && label == other.label

    override fun hashCode(): Int = Objects.hash(number, normalizedNumber, isPrimary, label)
}
