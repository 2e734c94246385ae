/*
 * Checks the contact operation builders, the JSON reader and the cursor readers against
 * FakeContacts, a ContentProvider that Robolectric registers under the contacts authority. Each
 * operation a batch applies and each query reaches the fake as one log line, so the tests compare
 * the exact sequence of writes and queries. Cursor parsing is checked directly on MatrixCursor
 * rows.
 */
package app.contacts

import accounts.Account
import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.Data
import app.contacts2.Email
import app.contacts2.Metadata
import app.contacts2.Name
import app.contacts2.Phone
import app.labels.Label
import app.utils.fillContactBasics
import app.utils.parseContactDataRow
import model.AndroidData
import model.Contact
import model.ContactData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the contacts provider: logs every call and answers queries with [rows] by table. */
class FakeContacts : ContentProvider() {
    val log = ArrayList<String>()
    /**
     * Keyed by the URI's last path segment, such as "groups" or "data"; with no entry, query
     * returns null.
     */
    val rows = HashMap<String, MatrixCursor>()
    /**
     * Each insert answers with the next id from 100 on, so the first insert in a test gets 100.
     */
    var nextId = 100L
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        rows[uri.lastPathSegment].also { log += "Q ${uri.path} $s ${a?.toList()}" }
    override fun insert(uri: Uri, v: ContentValues?): Uri {
        log += "I ${uri.path} ${fmt(v)}"
        return ContentUris.withAppendedId(uri, nextId++)
    }
    /**
     * Update and delete always report one affected row.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) =
        1.also { log += "U ${uri.path} ${fmt(v)} ${a?.toList()}" }
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1.also { log += "D ${uri.path} ${a?.toList()}" }
    /**
     * Keeps only non-null values, sorts them by key and strips the item mimetype prefix, so a
     * mimetype prints as, for example, phone_v2.
     */
    private fun fmt(v: ContentValues?) = v!!.keySet().filter { v.get(it) != null }.sorted()
        .joinToString(",") { "$it=${v.get(it)}" }.replace("vnd.android.cursor.item/", "")
}

@RunWith(RobolectricTestRunner::class)
class ContactOperationsTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with a fresh provider and an
     * empty log.
     */
    private val provider = Robolectric.setupContentProvider(FakeContacts::class.java, AUTHORITY)
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Returns the whole log, not just this batch's lines, so earlier calls in the same test stay
     * in front.
     */
    private fun apply(ops: List<ContentProviderOperation>): List<String> {
        resolver.applyBatch(AUTHORITY, ArrayList(ops))
        return provider.log
    }
    private fun lbl(type: String, custom: String? = null) = mapOf("label" to type, "customLabel" to custom)
    /**
     * One map that sets every field: only the phone carries stored row ids, and one of the two
     * notes is empty.
     */
    private val json = mapOf(
        "id" to "7", "displayName" to "Ayşe Kaya", "photo" to mapOf("thumbnail" to byteArrayOf(1)),
        "name" to mapOf("first" to "Ayşe", "last" to "Kaya", "nickname" to "Ayşo"),
        "phones" to listOf(mapOf("number" to "0532", "label" to lbl("custom", "Salon"),
            "metadata" to mapOf("dataId" to "3", "rawContactId" to "9"))),
        "emails" to listOf(mapOf("address" to "a@b.c", "isPrimary" to true, "label" to lbl("work"))),
        "addresses" to listOf(mapOf("address" to "Moda", "city" to "Istanbul")),
        "organizations" to listOf(mapOf("company" to "Salon", "title" to "Boss")),
        "websites" to listOf(mapOf("url" to "x.com", "label" to lbl("blog"))),
        "socialMedias" to listOf(mapOf("username" to "ayse", "label" to lbl("custom", "Signal"))),
        "events" to listOf(mapOf("month" to 7, "day" to 5, "label" to lbl("birthday"))),
        "relations" to listOf(mapOf("name" to "Ali", "label" to lbl("spouse"))),
        "notes" to listOf(mapOf("note" to ""), mapOf("note" to "VIP")),
        "android" to mapOf("favorite" to true, "ringtone" to "r"),
        "metadata" to mapOf("properties" to listOf("phone"), "accounts" to listOf(mapOf("type" to "g", "name" to "a@b")))
    )

    @Test
    fun insertOperationsWriteEveryRowOfANewContact() {
        val seen = ArrayList<Int>()
        val ops = buildInsertOperations(contactFromJson(json), Account("g", "a@b"), 1, 1) { seen += it; it == 4 }
        // The caller's batch already holds one operation, so the raw contact insert is at index 1.
        val log = apply(listOf(ContentProviderOperation.newDelete(Data.CONTENT_URI).build()) + ops)
        // The raw contact insert is the first insert, so it gets 100 and every data row refers
        // back to it.
        val r = ",raw_contact_id=100"
        // Label types print as their ContactsContract numbers: custom 0 with its text in data3,
        // work email 2, home address 1, blog 2, custom IM protocol -1 with its name in data6,
        // birthday 3 and spouse 14. The yearless event prints as --07-05, and the empty note has
        // no insert.
        assertEquals(listOf(
            "D /data null",
            "I /raw_contacts account_name=a@b,account_type=g",
            "I /data data2=Ayşe,data3=Kaya,mimetype=name$r",
            "I /data data1=Ayşo,mimetype=nickname$r",
            "I /data data1=0532,data2=0,data3=Salon,is_primary=0,mimetype=phone_v2$r",
            "I /data data1=a@b.c,data2=2,is_primary=1,mimetype=email_v2$r",
            "I /data data1=Moda,data2=1,data7=Istanbul,mimetype=postal-address_v2$r",
            "I /data data1=Salon,data4=Boss,mimetype=organization$r",
            "I /data data1=x.com,data2=2,mimetype=website$r",
            "I /data data1=ayse,data5=-1,data6=Signal,mimetype=im$r",
            "I /data data1=--07-05,data2=3,mimetype=contact_event$r",
            "I /data data1=Ali,data2=14,mimetype=relation$r",
            "I /data data1=VIP,mimetype=note$r"), log)
        // The callback receives batch positions: the name at 2, then each row from the phone at 4
        // onward. The raw contact at 1 and the nickname at 3 are never offered.
        assertEquals(listOf(2, 4, 5, 6, 7, 8, 9, 10, 11, 12), seen)
        // Answering true only for 4 makes the phone insert, the fourth element of ops, the only
        // yield point.
        assertEquals(listOf(4), ops.indices.filter { ops[it].isYieldAllowed }.map { it + 1 })
        // Without an account or a name, the raw contact has no account and no name rows follow.
        assertEquals("I /raw_contacts ", apply(buildInsertOperations(contact(), null, 0, 0, null)).last())
    }

    private fun contact(phones: List<Any?> = listOf(), emails: List<Any?> = listOf(), android: AndroidData? = null,
                        name: Name? = null) = Contact("7", null, null, name, phones, emails, listOf(), listOf(),
        listOf(), listOf(), listOf(), listOf(), listOf(), android, null)
    /**
     * With a null id the phone has no row ids and counts as new; otherwise its data id is that id
     * and its raw contact id is "5".
     */
    private fun phone(n: String, id: String?) = Phone(n, null, null, Label("mobile"), id?.let { Metadata(it, "5") })

    @Test
    fun updateOperationsChangeOnlyDirtyKinds() {
        val old = contact(listOf(phone("1", "1"), phone("2", "2")), listOf(Email("a", null, Label("home"), Metadata("3", "5"))),
            AndroidData(false, "a", null))
        // Compared with old, phone 1 is edited, phone 2 is dropped, an id-less phone is added, the
        // email is dropped and a name is added.
        val new = contact(listOf(phone("1b", "1"), phone("3", null)), listOf(), AndroidData(true, "a", true), Name("Ali"))
        // Email and sendToVoicemail are left out, so the dropped email and the new voicemail flag
        // write nothing. The ringtone is dirty but unchanged, so only starred reaches the contact.
        val dirty = setOf("name", "phone", "favorite", "ringtone")
        // Expected order: the name is replaced first, then the phone diff deletes row 2, updates
        // row 1 and inserts the id-less phone for raw contact 5, and the contact update comes
        // last.
        assertEquals(listOf(
            "D /data [5, name, nickname]",
            "I /data data2=Ali,mimetype=name,raw_contact_id=5",
            "D /data [2, phone_v2]",
            "U /data data1=1b,data2=2,is_primary=0 [1]",
            "I /data data1=3,data2=2,is_primary=0,mimetype=phone_v2,raw_contact_id=5",
            "U /contacts/7 starred=1 null"),
            apply(buildUpdateOperations(resolver, old, new, dirty, 5)).map { it.replace("vnd.android.cursor.item/", "") })
        // Unchanged rows, a value set back to null and clean fields write nothing.
        val same = contact(listOf(phone("1", "1"), phone("2", "2")), android = AndroidData(false, null, true))
        assertEquals(0, buildUpdateOperations(resolver, old, same, setOf("phone", "favorite", "ringtone"), 5).size)
        // The contact-level update writes every given setting, or is null.
        apply(listOf(buildContactUpdateOperation(7, new)!!))
        // Unlike the dirty-based update, this writes the voicemail flag that the dirty set left
        // out.
        assertEquals("U /contacts/7 custom_ringtone=a,send_to_voicemail=1,starred=1 null", provider.log.last())
        assertNull(buildContactUpdateOperation(7, contact(android = AndroidData(null, null, null))))
    }

    @Test
    fun contactFromJsonReadsEveryField() {
        val c = contactFromJson(json)
        assertEquals(listOf("7", "Ayşe Kaya", 1, "Ayşo", true, "r", null, setOf("phone"), Account("g", "a@b")),
            listOf(c.id, c.displayName, c.photo!!.thumbnail!![0].toInt(), c.name!!.nickname, c.android!!.favorite,
                c.android!!.ringtone, c.android!!.sendToVoicemail, c.metadata!!.properties, c.metadata!!.accounts[0]))
        assertEquals(Metadata("3", "9"), (c.phones[0] as Phone).metadata)
        // The reader keeps both notes, the empty one included; only the insert builder drops it.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 1, 1, 2), listOf(c.phones, c.emails, c.addresses, c.organizations,
            c.websites, c.socialMedias, c.events, c.relations, c.notes).map { it.size })
        // Absent keys give nulls and empty lists.
        val e = contactFromJson(mapOf())
        assertEquals(listOf(null, null, null, 0), listOf(e.id, e.name, e.android, e.phones.size))
    }

    @Test
    fun queryGroupReadsTheGroupAndCountsDistinctMembers() {
        val cols = arrayOf("_id", "title", "account_type", "account_name")
        provider.rows["groups"] = MatrixCursor(cols).apply { addRow(arrayOf("5", "VIP", "g", "a@b")) }
        provider.rows["data"] = MatrixCursor(arrayOf("contact_id")).apply {
            // The member rows hold contact ids 1, 2, 1 and a null, so the distinct non-null count
            // is 2.
            for (id in arrayOf("1", "2", "1", null)) addRow(arrayOf(id))
        }
        val g = resolver.queryGroup("5", true)!!
        assertEquals(listOf("5", "VIP", Account("g", "a@b"), 2), listOf(g.id, g.title, g.account, g.memberCount))
        assertEquals(listOf("Q /groups _id = ? [5]",
            "Q /data mimetype = ? AND data1 = ? [vnd.android.cursor.item/group_membership, 5]"), provider.log)
        // A half account gives none; without the count no member query is made.
        provider.rows["groups"] = MatrixCursor(cols).apply { addRow(arrayOf("5", "VIP", null, "a@b")) }
        val h = resolver.queryGroup("5", false)!!
        // A log of three lines means only one more groups query was made and no member query.
        assertEquals(listOf(null, null, 3), listOf(h.account, h.memberCount, provider.log.size))
        provider.rows["groups"] = MatrixCursor(cols)
        provider.rows.remove("data")
        // An empty groups cursor gives null, and a data query that returns null counts as 0
        // members.
        assertEquals(listOf(null, 0), listOf(resolver.queryGroup("6", true), resolver.countGroupMembers("6")))
    }

    @Test
    fun contactRowsFillOnlyTheAskedProperties() {
        val contact = ContactData()
        val basics = MatrixCursor(arrayOf("display_name", "starred", "custom_ringtone", "contact_last_updated_timestamp"))
        basics.addRow(arrayOf("Ayşe", 1, "r", 9L)); basics.moveToFirst()
        // The display name is filled though not requested, and favorite comes from starred 1. The
        // ringtone stays null because it was not requested, and sendToVoicemail stays null because
        // the cursor has no column for it.
        fillContactBasics(basics, setOf("favorite", "timestamp", "sendToVoicemail"), contact)
        assertEquals(listOf("Ayşe", true, null, null, 9L), contact.run { listOf(displayName, favorite, ringtone, sendToVoicemail, timestamp) })
        val rows = MatrixCursor(arrayOf("mimetype", "_id", "raw_contact_id", "data1", "data2", "data3", "data5", "data6", "is_primary"))
        // Each row gets its mimetype, _id 1 and raw contact 5, then its values padded with nulls
        // to fill the six remaining columns.
        fun row(mime: String, vararg v: Any?) = rows.addRow(arrayOf("vnd.android.cursor.item/$mime", 1, 5, *v, *arrayOfNulls(6 - v.size)))
        // The nickname row comes before the name row, yet both end up in one Name.
        row("nickname", "Ayşo"); row("name", null, "Ayşe", "Kaya")
        row("phone_v2", "0532", 0, "Salon", null, null, 0); row("phone_v2", "0533", 2)
        // Type 3 is a birthday and type 1 an anniversary; a --MM-DD date gives a null year, and a
        // date in another form adds no event.
        row("contact_event", "1990-07-15", 3); row("contact_event", "--02-29", 1); row("contact_event", "15.07.1990", 3)
        // Protocol -1 keeps its custom name, while protocol 3 becomes skype.
        row("im", "ayse", null, null, -1, "Signal"); row("im", "ayse2", null, null, 3)
        // The empty note adds nothing, and neither do the email and the group membership, whose
        // kinds are not in the requested set.
        row("website", "x.com", 2); row("note", ""); row("email_v2", "a@b.c"); row("group_membership", "5")
        while (rows.moveToNext()) parseContactDataRow(rows, setOf("name", "phone", "event", "socialMedia", "website", "note"), contact)
        assertEquals(Name("Ayşe", last = "Kaya", nickname = "Ayşo"), contact.name)
        assertEquals(listOf("0532 custom Salon null 1", "0533 mobile null true 1"),
            contact.phones.map { "${it.number} ${it.label.type} ${it.label.customName} ${it.isPrimary} ${it.metadata!!.dataId}" })
        assertEquals(listOf("1990-7-15 birthday", "null-2-29 anniversary"), contact.events.map { "${it.year}-${it.month}-${it.day} ${it.label.type}" })
        assertEquals(listOf(Label("custom", "Signal"), Label("skype")), contact.socialMedia.map { it.label })
        assertEquals("x.com blog", contact.websites.single().run { "$url ${label.type}" })
        assertEquals(0, contact.notes.size + contact.emails.size)
    }
}
