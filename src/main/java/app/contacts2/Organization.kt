/*
 * Models a contact's organization and builds the insert or update for its Organization Data row.
 * Both paths go through putColumns, which writes all seven fields and, unlike the labelled kinds,
 * sets no TYPE or LABEL.
 */
package app.contacts2

import android.content.ContentProviderOperation
import android.provider.ContactsContract.CommonDataKinds
import java.util.Objects

/** A company or job of a contact (no label). Equality leaves metadata out, as Website does. */
class Organization(
    val company: String?,
    val title: String?,
    val department: String?,
    val phoneticName: String?,
    val jobDescription: String?,
    val symbol: String?,
    val officeLocation: String?,
    val metadata: Metadata?
) {
    /**
     * yieldAllowed marks this operation as a point where a long batch may yield.
     */
    fun toOperation(
        rawContactId: Long? = null,
        rawContactIndex: Int = 0,
        yieldAllowed: Boolean = false
    ): ContentProviderOperation = putColumns(
        newDataInsert(CommonDataKinds.Organization.CONTENT_ITEM_TYPE, rawContactId, rawContactIndex, yieldAllowed)
    ).build()

    fun toUpdateOperation(dataId: String): ContentProviderOperation = putColumns(newDataUpdate(dataId)).build()

    /**
     * Every field is written, null included, so an update replaces all of these columns and clears
     * the ones left null.
     */
    private fun putColumns(builder: ContentProviderOperation.Builder) = builder
        .withValue(CommonDataKinds.Organization.COMPANY, company)
        .withValue(CommonDataKinds.Organization.TITLE, title)
        .withValue(CommonDataKinds.Organization.DEPARTMENT, department)
        .withValue(CommonDataKinds.Organization.JOB_DESCRIPTION, jobDescription)
        .withValue(CommonDataKinds.Organization.SYMBOL, symbol)
        .withValue(CommonDataKinds.Organization.PHONETIC_NAME, phoneticName)
        .withValue(CommonDataKinds.Organization.OFFICE_LOCATION, officeLocation)

    /**
     * All seven fields take part here, the same set that hashCode uses, so equal objects hash
     * alike.
     */
    override fun equals(other: Any?): Boolean = other is Organization && company == other.company &&
        title == other.title && department == other.department && phoneticName == other.phoneticName &&
        jobDescription == other.jobDescription && symbol == other.symbol && officeLocation == other.officeLocation

    override fun hashCode(): Int =
        Objects.hash(company, title, department, phoneticName, jobDescription, symbol, officeLocation)
}
