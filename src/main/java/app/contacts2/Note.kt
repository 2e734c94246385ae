/*
 * Wraps a contact's free-text note and builds the insert or update for its Note Data row through
 * the shared putColumns; equality and hash use only the text.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import java.util.Objects

/** A free-text note of a contact. Equality leaves metadata out, as Website does. */
class Note(
    val note: String,
    val metadata: Metadata?
) {
    /**
     * With no rawContactId, the row takes its raw contact from operation rawContactIndex of the
     * same batch.
     */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Note.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    private fun putColumns(builder: ContentProviderOperation.Builder) =
        builder.withValue(CommonDataKinds.Note.NOTE, note)

    override fun equals(other: Any?): Boolean = other is Note && note == other.note

    override fun hashCode(): Int = Objects.hash(note)
}
