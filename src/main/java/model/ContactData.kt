/*
 * Holds one contact while ContactsContract cursor rows are read into it. The scalar fields stay
 * null unless a row or a requested property fills them. Each list gains one element per matching
 * Data row.
 */
package model

import app.contacts2.Address
import app.contacts2.Email
import app.contacts2.Event
import app.contacts2.Name
import app.contacts2.Note
import app.contacts2.Organization
import app.contacts2.Phone
import app.contacts2.Photo
import app.contacts2.Relation
import app.contacts2.SocialMedia
import app.contacts2.Website

/** A contact as it is read from the ContactsContract cursors, filled row by row. */
class ContactData {
    var displayName: String? = null
    var favorite: Boolean? = null
    var ringtone: String? = null
    var sendToVoicemail: Boolean? = null
    /**
     * Filled from the contact's last-updated timestamp column when that property is requested.
     */
    var timestamp: Long? = null
    var lookupKey: String? = null
    var name: Name? = null
    var photo: Photo? = null
    /**
     * Empty notes never reach this list because they are skipped on read.
     */
    val notes: MutableList<Note> = ArrayList()
    val addresses: MutableList<Address> = ArrayList()
    val organizations: MutableList<Organization> = ArrayList()
    val emails: MutableList<Email> = ArrayList()
    val phones: MutableList<Phone> = ArrayList()
    val relations: MutableList<Relation> = ArrayList()
    val events: MutableList<Event> = ArrayList()
    val websites: MutableList<Website> = ArrayList()
    val socialMedia: MutableList<SocialMedia> = ArrayList()
}
