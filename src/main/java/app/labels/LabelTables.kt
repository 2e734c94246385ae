package app.labels

/**
 * A ContactsContract TYPE (or, for Im, PROTOCOL) table: code to label name, and back.
 * [customType] is the code of a custom label.
 */
open class LabelTable(val typeToLabelMap: Map<Int, String>, private val customType: Int = 0) {

    /**
     * A standard name gives its code. "custom", or a name this table lacks, is kept as a custom
     * label under [customName], or under the name itself when there is none.
     */
    fun format(type: String, customName: String?): LabelValues {
        val code = typeToLabelMap.entries.firstOrNull { it.value == type }?.key
        return if (code != null) LabelValues(code, "", customType)
        else LabelValues(customType, customName ?: type, customType)
    }
}

/** Website TYPE codes. */
object LabelFormatter : LabelTable(
    mapOf(1 to "homepage", 2 to "blog", 3 to "profile", 4 to "home", 5 to "work", 6 to "ftp", 7 to "other")
)

object AddressLabels : LabelTable(mapOf(1 to "home", 2 to "work", 3 to "other"))

object EmailLabels : LabelTable(mapOf(1 to "home", 2 to "work", 3 to "other", 4 to "mobile"))

object PhoneLabels : LabelTable(
    mapOf(
        1 to "home", 2 to "mobile", 3 to "work", 4 to "faxWork", 5 to "faxHome", 6 to "pager",
        7 to "other", 8 to "callback", 9 to "car", 10 to "companyMain", 11 to "isdn", 12 to "main",
        13 to "otherFax", 14 to "radio", 15 to "telex", 16 to "ttyTdd", 17 to "workMobile",
        18 to "workPager", 19 to "assistant", 20 to "mms"
    )
)

object RelationLabels : LabelTable(
    mapOf(
        1 to "assistant", 2 to "brother", 3 to "child", 4 to "domesticPartner", 5 to "father",
        6 to "friend", 7 to "manager", 8 to "mother", 9 to "parent", 10 to "partner",
        11 to "referredBy", 12 to "relative", 13 to "sister", 14 to "spouse"
    )
)

object EventLabels : LabelTable(mapOf(1 to "anniversary", 2 to "other", 3 to "birthday"))

/** Im PROTOCOL codes; a custom protocol is -1. */
object ImLabels : LabelTable(
    mapOf(
        0 to "aim", 1 to "msn", 2 to "yahoo", 3 to "skype", 4 to "qq", 5 to "googleTalk",
        6 to "icq", 7 to "jabber", 8 to "netMeeting"
    ),
    customType = -1
)
