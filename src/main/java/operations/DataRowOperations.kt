/*
 * Supplies the per-kind delete, insert and update callbacks that RowDiff.addOperations needs to
 * turn stored contact rows into the edited ones. OperationLambdas picks a Data mimetype by number
 * and deletes by _ID. Each Insert object adds a row to a raw contact by its id, and each Update
 * object rewrites one existing Data row by its _ID. Every callback casts its untyped row to its
 * own kind, so a row of another kind throws ClassCastException rather than writing anything.
 */
package operations

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Data
import app.contacts2.Address
import app.contacts2.Email
import app.contacts2.Event
import app.contacts2.Note
import app.contacts2.Organization
import app.contacts2.Phone
import app.contacts2.Relation
import app.contacts2.SocialMedia
import app.contacts2.Website
import app.contacts2.newDataUpdate
import app.contacts2.withLabel
import app.labels.LabelFormatter

/**
 * The delete of one Data row by its _ID, by [id]: 0 Address, 1 Organization, 2 Email,
 * 3 SocialMedia, 4 Relation, 5 Event, 6 Note, 7 Website, 8 Phone. The mimetype is part of the
 * selection, so an id of another kind deletes nothing.
 */
class OperationLambdas(private val id: Int) : (String) -> ContentProviderOperation {
    /**
     * The number only chooses the mimetype, and SocialMedia rows are stored as Im rows. For
     * example, 8 with data id "2" deletes only the row whose _ID is 2 and whose mimetype is the
     * phone item type.
     */
    override fun invoke(dataId: String): ContentProviderOperation {
        val mimeType = when (id) {
            0 -> CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            1 -> CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            2 -> CommonDataKinds.Email.CONTENT_ITEM_TYPE
            3 -> CommonDataKinds.Im.CONTENT_ITEM_TYPE
            4 -> CommonDataKinds.Relation.CONTENT_ITEM_TYPE
            5 -> CommonDataKinds.Event.CONTENT_ITEM_TYPE
            6 -> CommonDataKinds.Note.CONTENT_ITEM_TYPE
            7 -> CommonDataKinds.Website.CONTENT_ITEM_TYPE
            8 -> CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            else -> throw IllegalArgumentException("No delete operation $id")
        }
        // Both the id and the mimetype are bound as selection arguments, not written into the SQL
        // text.
        return ContentProviderOperation.newDelete(Data.CONTENT_URI)
            .withSelection("${Data._ID} = ? AND ${Data.MIMETYPE} = ?", arrayOf(dataId, mimeType))
            .build()
    }
}

/** Inserts a new row for the stored raw contact given as the second argument. */
object InsertPhone : (Any?, Long) -> ContentProviderOperation {
    /**
     * Only rawContactId is passed by name, so every other parameter of toOperation keeps its
     * default.
     */
    override fun invoke(item: Any?, rawContactId: Long) = (item as Phone).toOperation(rawContactId = rawContactId)
}

object InsertEmail : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Email).toOperation(rawContactId = rawContactId)
}

object InsertAddress : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Address).toOperation(rawContactId = rawContactId)
}

object InsertOrganization : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) =
        (item as Organization).toOperation(rawContactId = rawContactId)
}

object InsertWebsite : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Website).toOperation(rawContactId = rawContactId)
}

object InsertSocialMedia : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) =
        (item as SocialMedia).toOperation(rawContactId = rawContactId)
}

object InsertEvent : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Event).toOperation(rawContactId = rawContactId)
}

/**
 * The label's type is written as its numeric column value; for example, a spouse relation inserts
 * with type 14.
 */
object InsertRelation : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Relation).toOperation(rawContactId = rawContactId)
}

object InsertNote : (Any?, Long) -> ContentProviderOperation {
    override fun invoke(item: Any?, rawContactId: Long) = (item as Note).toOperation(rawContactId = rawContactId)
}

/** Rewrites the stored row with the Data _ID given as the second argument. */
object UpdatePhone : (Any?, String) -> ContentProviderOperation {
    /**
     * The update finds the row by dataId alone and carries only value columns, with no mimetype or
     * raw contact id. For example, a phone edited to "1b" on row 1 writes its number, type and
     * primary flag.
     */
    override fun invoke(item: Any?, dataId: String) = (item as Phone).toUpdateOperation(dataId)
}

object UpdateEmail : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Email).toUpdateOperation(dataId)
}

object UpdateAddress : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Address).toUpdateOperation(dataId)
}

object UpdateOrganization : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Organization).toUpdateOperation(dataId)
}

/**
 * Built by hand instead of through a row method. It sets the URL and whatever withLabel writes for
 * the label that LabelFormatter.format makes from the type and custom name.
 */
object UpdateWebsite : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String): ContentProviderOperation {
        val website = item as Website
        return newDataUpdate(dataId)
            .withValue(CommonDataKinds.Website.URL, website.url)
            .withLabel(LabelFormatter.format(website.label.type, website.label.customName))
            .build()
    }
}

object UpdateSocialMedia : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as SocialMedia).toUpdateOperation(dataId)
}

object UpdateEvent : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Event).toUpdateOperation(dataId)
}

object UpdateRelation : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Relation).toUpdateOperation(dataId)
}

object UpdateNote : (Any?, String) -> ContentProviderOperation {
    override fun invoke(item: Any?, dataId: String) = (item as Note).toUpdateOperation(dataId)
}
