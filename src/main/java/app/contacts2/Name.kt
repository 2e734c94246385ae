/*
 * Holds a contact's name parts and builds two separate Data inserts. One is a StructuredName row
 * with the given, middle and family names, prefix, suffix and phonetic parts. The other is a
 * Nickname row. Both take their raw contact the same way as the other row kinds.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.StructuredName

/** A contact's structured name; the nickname is stored in its own Nickname row. */
data class Name(
    val first: String? = null,
    val middle: String? = null,
    val last: String? = null,
    val prefix: String? = null,
    val suffix: String? = null,
    val firstPhonetic: String? = null,
    val middlePhonetic: String? = null,
    val lastPhonetic: String? = null,
    val nickname: String? = null
) {
    /**
     * There are no defaults here, so every caller must say where the raw contact comes from. Null
     * parts are written as null.
     */
    fun toOperation(rawContactId: Long?, rawContactIndex: Int, yieldAllowed: Boolean): ContentProviderOperation =
        newDataInsert(StructuredName.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
            .withValue(StructuredName.GIVEN_NAME, first)
            .withValue(StructuredName.FAMILY_NAME, last)
            .withValue(StructuredName.PREFIX, prefix)
            .withValue(StructuredName.MIDDLE_NAME, middle)
            .withValue(StructuredName.SUFFIX, suffix)
            .withValue(StructuredName.PHONETIC_GIVEN_NAME, firstPhonetic)
            .withValue(StructuredName.PHONETIC_MIDDLE_NAME, middlePhonetic)
            .withValue(StructuredName.PHONETIC_FAMILY_NAME, lastPhonetic)
            .build()

    /**
     * A row is inserted even when nickname is null, and NAME is then null.
     */
    fun toNicknameOperation(rawContactId: Long?, rawContactIndex: Int, yieldAllowed: Boolean): ContentProviderOperation =
        newDataInsert(Nickname.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
            .withValue(Nickname.NAME, nickname)
            .build()

    /**
     * For example, nullIfEmpty("") and nullIfEmpty(null) both give null, while " " is kept because
     * only emptiness is tested.
     */
    companion object {
        /** Null for null or "", otherwise the string itself. */
        fun nullIfEmpty(value: String?): String? = if (value.isNullOrEmpty()) null else value
    }
}
