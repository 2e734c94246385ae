/*
 * Turns maps from the Flutter side into contact rows and contact-level settings.
 * ContactFieldParsers chooses a parser by number, and parseOrganization and parseWebsite are
 * reached through ContactLambdas 0 and 1. readLabel and readRowIds fill the label and stored-row
 * ids that the row parsers share. Required keys are cast with a non-null as, so a missing or
 * mistyped one throws.
 */
package parsers

import accounts.Account
import app.contacts2.Address
import app.contacts2.Email
import app.contacts2.Event
import app.contacts2.Metadata
import app.contacts2.Name
import app.contacts2.Note
import app.contacts2.Organization
import app.contacts2.Phone
import app.contacts2.Photo
import app.contacts2.Relation
import app.contacts2.SocialMedia
import app.contacts2.Website
import app.labels.Label
import model.AndroidData

/**
 * Parses one field of a contact map from the Flutter side, by [id]: 19 Photo, 20 SocialMedia,
 * 21 Event, 22 Relation, 23 Note, 24 AndroidData, 25 contact metadata, 26 Name, 27 Phone,
 * 28 Email, 29 Address. Row maps use the row's property names; a label is
 * {"label": name, "customLabel": text} and a row's ids are {"dataId", "rawContactId"} under "metadata".
 */
class ContactFieldParsers(private val id: Int) : (Any?) -> Any? {
    /**
     * Input that is not a map throws here, before the number is checked.
     */
    override fun invoke(json: Any?): Any? {
        val map = json as Map<*, *>
        return when (id) {
            19 -> Photo(map["thumbnail"] as ByteArray?, map["fullSize"] as ByteArray?)
            20 -> SocialMedia(map["username"] as String, readLabel(map, "other"), readRowIds(map))
            // The year is optional, while month and day are required. Each goes through Number, so
            // Int and Long values both work; a yearless {"month": 7, "day": 5} later inserts as
            // --07-05.
            21 -> Event(
                (map["year"] as Number?)?.toInt(),
                (map["month"] as Number).toInt(),
                (map["day"] as Number).toInt(),
                readLabel(map, "birthday"),
                readRowIds(map)
            )
            22 -> Relation(map["name"] as String, readLabel(map, "other"), readRowIds(map))
            23 -> Note(map["note"] as String, readRowIds(map))
            24 -> AndroidData(map["favorite"] as Boolean?, map["ringtone"] as String?, map["sendToVoicemail"] as Boolean?)
            // Qualified by package because the imported Metadata is the row-id class. Absent lists
            // give an empty set and an empty account list, and repeated property names collapse in
            // the set.
            25 -> model.Metadata(
                (map["properties"] as List<*>?)?.map { it as String }?.toSet() ?: emptySet(),
                (map["accounts"] as List<*>?)?.map { account ->
                    val fields = account as Map<*, *>
                    Account(fields["type"] as String, fields["name"] as String)
                } ?: emptyList()
            )
            26 -> Name(
                map["first"] as String?,
                map["middle"] as String?,
                map["last"] as String?,
                map["prefix"] as String?,
                map["suffix"] as String?,
                map["firstPhonetic"] as String?,
                map["middlePhonetic"] as String?,
                map["lastPhonetic"] as String?,
                map["nickname"] as String?
            )
            // A phone needs its number. Without a label it becomes mobile, just as SocialMedia and
            // Relation become other, Email and Address become home, and Website becomes homepage.
            27 -> Phone(
                map["number"] as String,
                map["normalizedNumber"] as String?,
                map["isPrimary"] as Boolean?,
                readLabel(map, "mobile"),
                readRowIds(map)
            )
            28 -> Email(map["address"] as String, map["isPrimary"] as Boolean?, readLabel(map, "home"), readRowIds(map))
            29 -> Address(
                map["address"] as String?,
                readLabel(map, "home"),
                map["street"] as String?,
                map["pobox"] as String?,
                map["neighborhood"] as String?,
                map["city"] as String?,
                map["state"] as String?,
                map["postalCode"] as String?,
                map["country"] as String?,
                readRowIds(map)
            )
            else -> throw IllegalArgumentException("No contact field parser $id")
        }
    }
}

fun parseOrganization(json: Any?): Organization {
    val map = json as Map<*, *>
    return Organization(
        map["company"] as String?,
        map["title"] as String?,
        map["department"] as String?,
        map["phoneticName"] as String?,
        map["jobDescription"] as String?,
        map["symbol"] as String?,
        map["officeLocation"] as String?,
        readRowIds(map)
    )
}

fun parseWebsite(json: Any?): Website {
    val map = json as Map<*, *>
    return Website(map["url"] as String?, readLabel(map, "homepage"), readRowIds(map))
}

/** The row's label, or [defaultType] when the map has none. */
private fun readLabel(row: Map<*, *>, defaultType: String): Label {
    // A label map whose "label" is null also falls back to defaultType, and customLabel stays null
    // unless given. For example, {"label": "custom", "customLabel": "Salon"} gives Label("custom",
    // "Salon"), while an email with no label gets Label("home").
    val label = row["label"] as Map<*, *>? ?: return Label(defaultType)
    return Label(label["label"] as String? ?: defaultType, label["customLabel"] as String?)
}

private fun readRowIds(row: Map<*, *>): Metadata? {
    // A row without "metadata" has no stored ids, so the ContactLambdas id functions return null
    // for it and RowDiff inserts it as new.
    val ids = row["metadata"] as Map<*, *>? ?: return null
    return Metadata(ids["dataId"] as String?, ids["rawContactId"] as String?)
}
