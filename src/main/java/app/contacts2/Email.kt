/*
 * Models one email address of a contact and builds the insert or update for its Email Data row,
 * with both paths writing the same columns through putColumns.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import app.labels.EmailLabels
import app.labels.Label
import java.util.Objects

/** An email address of a contact. Equality leaves metadata out, as Website does. */
class Email(
    val address: String,
    val isPrimary: Boolean?,
    val label: Label,
    val metadata: Metadata?
) {
    /**
     * With no rawContactId, the row back-references operation rawContactIndex of the same batch.
     */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Email.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /**
     * IS_PRIMARY is 1 only when isPrimary is true; null and false both write 0, while equals still
     * tells null from false.
     */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(CommonDataKinds.Email.ADDRESS, address)
        .withValue(CommonDataKinds.Email.IS_PRIMARY, if (isPrimary == true) 1 else 0)
        .withLabel(EmailLabels.format(label.type, label.customName))

    override fun equals(other: Any?): Boolean = other is Email && address == other.address &&
        isPrimary == other.isPrimary && label == other.label

    override fun hashCode(): Int = Objects.hash(address, isPrimary, label)
}
