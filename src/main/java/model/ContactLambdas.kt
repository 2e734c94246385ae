package model

import app.contacts2.Address
import app.contacts2.Email
import app.contacts2.Event
import app.contacts2.Note
import app.contacts2.Organization
import app.contacts2.Phone
import app.contacts2.Relation
import app.contacts2.SocialMedia
import app.contacts2.Website
import parsers.parseOrganization
import parsers.parseWebsite

/**
 * Small functions over contact rows, by [id]: 0 and 1 parse an Organization and a Website map;
 * 7 tells whether a Note has text (empty notes are not written, as they are skipped on read);
 * 13 to 21 give a row's Data _ID (Relation, Address, Organization, Email, SocialMedia, Event,
 * Note, Website, Phone), null for a row not yet stored.
 */
class ContactLambdas(private val id: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (id) {
        0 -> parseOrganization(item)
        1 -> parseWebsite(item)
        7 -> (item as Note).note.isNotEmpty()
        13 -> (item as Relation).metadata?.dataId
        14 -> (item as Address).metadata?.dataId
        15 -> (item as Organization).metadata?.dataId
        16 -> (item as Email).metadata?.dataId
        17 -> (item as SocialMedia).metadata?.dataId
        18 -> (item as Event).metadata?.dataId
        19 -> (item as Note).metadata?.dataId
        20 -> (item as Website).metadata?.dataId
        21 -> (item as Phone).metadata?.dataId
        else -> throw IllegalArgumentException("No contact lambda $id")
    }
}
