/*
 * Models one messaging or social profile and builds the insert or update for its Im Data row. The
 * username goes in DATA and the label is written as a protocol code.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds.Im
import app.labels.ImLabels
import app.labels.Label
import java.util.Objects

/**
 * An instant-messaging / social profile. Its label lives in PROTOCOL and CUSTOM_PROTOCOL (where
 * the cursor reader looks for it), not in TYPE/LABEL. Equality leaves metadata out.
 */
class SocialMedia(
    val username: String,
    val label: Label,
    val metadata: Metadata?
) {
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(Im.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    private fun putColumns(builder: ContentProviderOperation.Builder): ContentProviderOperation.Builder {
        // ImLabels uses -1 as its custom code, so a name outside the table, such as "forum", gives
        // type -1 and label "forum".
        val protocol = ImLabels.format(label.type, label.customName)
        // CUSTOM_PROTOCOL is set only for the custom code and is otherwise nulled, so an update to
        // a standard protocol also clears the old name. For example, "skype" writes protocol 3 and
        // a null custom protocol.
        return builder
            .withValue(Im.DATA, username)
            .withValue(Im.PROTOCOL, protocol.type)
            .withValue(Im.CUSTOM_PROTOCOL, if (protocol.type == protocol.customType) protocol.label else null)
    }

    override fun equals(other: Any?): Boolean =
        other is SocialMedia && username == other.username && label == other.label

    override fun hashCode(): Int = Objects.hash(username, label)
}
