package operations

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import app.contacts2.Name
import model.Contact

/**
 * Replaces the name of raw contact [rawId]: deletes its name and nickname rows, then inserts the
 * updated name and, when there is one, the nickname.
 */
class NameUpdateAction(
    private val updated: Contact,
    private val operations: ArrayList<ContentProviderOperation>,
    private val rawId: Long
) : () -> Any? {
    override fun invoke(): Any? {
        operations.add(
            ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(
                    "${Data.RAW_CONTACT_ID} = ? AND ${Data.MIMETYPE} IN (?, ?)",
                    arrayOf(rawId.toString(), StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE)
                )
                .build()
        )
        val name = updated.name ?: return Unit
        operations.add(name.toOperation(rawId, 0, false))
        if (Name.nullIfEmpty(name.nickname) != null) {
            operations.add(name.toNicknameOperation(rawId, 0, false))
        }
        return Unit
    }
}
