package cursors

import android.database.Cursor

/** Reads a column by name; null when the cursor lacks the column or the value is NULL. */
object CursorUtils {
    /** -1 when the cursor has no such column. */
    fun getColumnIndex(column: String, cursor: Cursor): Int = cursor.getColumnIndex(column)

    fun getStringOrNull(column: String, cursor: Cursor): String? =
        indexOfValue(column, cursor)?.let { cursor.getString(it) }

    fun getIntOrNull(column: String, cursor: Cursor): Int? =
        indexOfValue(column, cursor)?.let { cursor.getInt(it) }

    fun getLongOrNull(column: String, cursor: Cursor): Long? =
        indexOfValue(column, cursor)?.let { cursor.getLong(it) }

    private fun indexOfValue(column: String, cursor: Cursor): Int? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) null else index
    }
}
