/*
 * Models one postal address and turns it into a batch operation: toOperation inserts a new
 * StructuredPostal Data row and toUpdateOperation rewrites an existing one by its _ID. Both go
 * through putColumns, so insert and update always set the same columns. The label is mapped
 * through AddressLabels, where home, work and other become codes and any other name is kept as
 * custom text.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import app.labels.AddressLabels
import app.labels.Label
import java.util.Objects

/** A postal address of a contact; [address] is the formatted one. Equality leaves metadata out. */
class Address(
    val address: String?,
    val label: Label,
    val street: String?,
    val pobox: String?,
    val neighborhood: String?,
    val city: String?,
    val state: String?,
    val postalCode: String?,
    val country: String?,
    val metadata: Metadata?
) {
    /**
     * With no rawContactId, the row takes its raw contact from the result of operation
     * rawContactIndex in the same batch, so that insert must come earlier in the batch.
     */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(StructuredPostal.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /**
     * Null fields are written as null, so an update clears any column this object leaves empty.
     * The state field goes to REGION.
     */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
        .withValue(StructuredPostal.STREET, street)
        .withValue(StructuredPostal.POBOX, pobox)
        .withValue(StructuredPostal.NEIGHBORHOOD, neighborhood)
        .withValue(StructuredPostal.CITY, city)
        .withValue(StructuredPostal.REGION, state)
        .withValue(StructuredPostal.POSTCODE, postalCode)
        .withValue(StructuredPostal.COUNTRY, country)
        .withLabel(AddressLabels.format(label.type, label.customName))

    /**
     * Metadata is left out, so a row read back with its ids equals one built without them.
     */
    override fun equals(other: Any?): Boolean = other is Address && address == other.address &&
        label == other.label && street == other.street && pobox == other.pobox &&
        neighborhood == other.neighborhood && city == other.city && state == other.state &&
        postalCode == other.postalCode && country == other.country

    override fun hashCode(): Int =
        Objects.hash(address, label, street, pobox, neighborhood, city, state, postalCode, country)
}
