package operations

import android.content.ContentProviderOperation

/** The row diff for contact updates. */
object RowDiff {
    /**
     * Adds to [operations] what turns the stored rows [old] into [new] for raw contact [rawId]:
     * an old row whose id ([idOf]) is gone is deleted; a new row without an id, or with an id no
     * old row has, is inserted; a new row that differs from the old row of the same id (equality
     * ignores the row ids) is updated; an unchanged row gives nothing.
     */
    @JvmStatic
    fun addOperations(
        operations: ArrayList<ContentProviderOperation>,
        old: List<Any?>,
        new: List<Any?>,
        rawId: Long,
        idOf: (Any?) -> Any?,
        delete: (String) -> ContentProviderOperation,
        insert: (Any?, Long) -> ContentProviderOperation,
        update: (Any?, String) -> ContentProviderOperation
    ) {
        val oldById = HashMap<String, Any?>()
        for (item in old) {
            val id = idOf(item) as String?
            if (id != null) oldById[id] = item
        }
        val newIds = new.mapNotNull { idOf(it) as String? }.toSet()
        for (id in oldById.keys) {
            if (id !in newIds) operations.add(delete(id))
        }
        for (item in new) {
            val id = idOf(item) as String?
            if (id == null || id !in oldById) {
                operations.add(insert(item, rawId))
            } else if (oldById[id] != item) {
                operations.add(update(item, id))
            }
        }
    }
}
