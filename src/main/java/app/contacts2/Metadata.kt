package app.contacts2

/** The ids of one contact Data row: the row's own _ID and its raw contact's id. */
data class Metadata(val dataId: String?, val rawContactId: String?)
