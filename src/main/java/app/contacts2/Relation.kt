/*
 * Models one related person and builds the insert or update for its Relation Data row, writing the
 * name and the label mapped through RelationLabels.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import app.labels.Label
import app.labels.RelationLabels
import java.util.Objects

/** A related person (spouse, manager...). Equality leaves metadata out, as Website does. */
class Relation(
    val name: String,
    val label: Label,
    val metadata: Metadata?
) {
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Relation.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /**
     * For example, "spouse" maps to TYPE 14. "custom" with customName "coach" is kept as custom
     * code 0 with label "coach".
     */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(CommonDataKinds.Relation.NAME, name)
        .withLabel(RelationLabels.format(label.type, label.customName))

    override fun equals(other: Any?): Boolean = other is Relation && name == other.name && label == other.label

    override fun hashCode(): Int = Objects.hash(name, label)
}
