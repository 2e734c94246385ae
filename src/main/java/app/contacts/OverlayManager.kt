/*
 * Gathers top-level helpers that share one JVM class and no state beyond the `mainHandler` field.
 * The largest group turns `Contact` values into Contacts provider operations.
 * `buildInsertOperations` creates a raw contact and its data rows, and `buildUpdateOperations`
 * emits only the changes listed in a dirty-field set. Other helpers read groups, member counts and
 * customer phone matches through a content resolver or the app database. The remaining functions
 * are independent: camera stabilization and capture-type checks, stream copying and closing,
 * bundle and editor-info compatibility, and small type conversions.
 */
@file:JvmName("ContactProviderUtils")

package app.contacts

import camera.CameraCaptureCallback
import camera.CaptureType
import camera.ComboCameraCaptureCallback
import camera.Logger
import camera.NoOpCameraCaptureCallback
import camera.StabilizationMode
import camera.UseCase
import camera.UseCaseConfig

import sqlite.DBRefHolder
import sqlite.FrameworkSQLiteDatabase

import accounts.Account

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

import cursors.CursorUtils

import app.customers.Customer

import groups.Group

import json.JsonReader

import model.AndroidData
import model.Contact
import model.ContactLambdas
import model.Metadata

import operations.InsertAddress
import operations.InsertEmail
import operations.InsertEvent
import operations.InsertNote
import operations.InsertOrganization
import operations.InsertPhone
import operations.InsertRelation
import operations.InsertSocialMedia
import operations.InsertWebsite
import operations.NameUpdateAction
import operations.OperationLambdas
import operations.RowDiff
import operations.UpdateAddress
import operations.UpdateEmail
import operations.UpdateEvent
import operations.UpdateNote
import operations.UpdateOrganization
import operations.UpdatePhone
import operations.UpdateRelation
import operations.UpdateSocialMedia
import operations.UpdateWebsite

import parsers.ContactFieldParsers

import app.settings.CallerIdSettings

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.SpannableStringBuilder
import android.view.inputmethod.EditorInfo

import com.lanlalio.salonpro.database.AppDatabase

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Arrays

import kotlin.jvm.internal.Ref
import kotlin.math.min

@Volatile
@JvmField
var mainHandler: Handler? = null

fun Context.getDrawableCompat(id: Int): Drawable? {
    val vectorDrawableCompat = this.getDrawable(id)
    return vectorDrawableCompat
}
/**
 * Always writes the type into data2. For example, type 0 with label "Work" and customType 0 also
 * writes data3, while type 2 with customType 0 leaves data3 out.
 */
fun putTypeAndLabel(values: ContentValues, type: Int, label: String, customType: Int?) {
    values.put("data2", type)
    // The label is only stored for the custom type (or when no custom type is given)
    if (label.length > 0 && (customType == null || type == customType)) {
        values.put("data3", label)
    }
}
fun EditorInfo.setSurroundingTextCompat(text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
    // Creates the extras bundle on first use so the three puts below cannot hit a null bundle.
    if (this.extras == null) {
        this.extras = Bundle()
    }
    // The text is wrapped in a new SpannableStringBuilder before it is stored, and null text is
    // stored as null under the same key.
    var spannable: SpannableStringBuilder? = if (text != null) {
        SpannableStringBuilder(text)
    } else {
        null
    }
    // The keys are the androidx EditorInfoCompat extra names, so code that reads surrounding text
    // through those keys finds these values.
    this.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannable)
    this.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
    this.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
}
fun ByteArray.startsWith(prefix: ByteArray?): Boolean {
    // A null prefix, or one longer than this array, gives false, and an empty prefix gives true.
    // For example, [1,2,3] starts with [1,2] but not with [1,2,3,4].
    if (prefix != null && this.size >= prefix.size) {
        var index = 0
        while (index < prefix.size) {
            if (this[index] != prefix[index]) {
                return false
            }
            ++index
        }
        return true
    } else {
        return false
    }
}
fun operatingModeToString(operatingMode: Int): String {
    return "OperatingMode(mode=" + operatingMode + ")"
}
/**
 * Fills a single update from up to three metadata fields, with booleans stored as 1 or 0, and
 * returns null when the metadata or all three fields are null, so the caller gets no empty update.
 */
fun buildContactUpdateOperation(rawContactId: Long, contact: Contact): ContentProviderOperation? {
    val newUpdate = ContentProviderOperation.newUpdate(
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId)
    )
    val metadata = contact.android
    var hasAny = false
    val favorite = metadata?.favorite
    if (favorite != null) {
        newUpdate.withValue("starred", if (favorite) 1 else 0)
        hasAny = true
    }
    val ringtone = metadata?.ringtone
    if (ringtone != null) {
        newUpdate.withValue("custom_ringtone", ringtone)
        hasAny = true
    }
    val sendToVoicemail = metadata?.sendToVoicemail
    if (sendToVoicemail != null) {
        newUpdate.withValue("send_to_voicemail", if (sendToVoicemail) 1 else 0)
        hasAny = true
    }
    return if (hasAny) newUpdate.build() else null
}
/**
 * Returns the raw-contact insert first, then name, phones, emails, addresses, organizations,
 * websites, social media, events, relations and notes, each appended in list order. The counter
 * tracks the absolute index of the next operation, starting at baseIndex. With baseIndex 10, a
 * name with a nickname and two phones, the raw contact sits at 10, the name check sees 11, the
 * phone checks see 13 and 14, and the counter ends at 15.
 */
fun buildInsertOperations(
    contact: Contact,
    account: Account?,
    rawContactId: Int,
    baseIndex: Int,
    onProgress: ((Int) -> Boolean)?
): ArrayList<ContentProviderOperation> {
    val operations = ArrayList<ContentProviderOperation>()
    val currentIndexWrapper = Ref.IntRef()
    currentIndexWrapper.element = baseIndex

    // Asks the callback whether the operation at the current index may yield
    fun checkCancel(): Boolean {
        if (onProgress != null) {
            return onProgress(currentIndexWrapper.element)
        }
        return false
    }
    val rawContactBuilder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
    // A null account writes null for both account columns.
    rawContactBuilder.withValue("account_type", account?.type)
    rawContactBuilder.withValue("account_name", account?.name)
    operations.add(rawContactBuilder.build())
    // The counter moves past the raw-contact insert so that the first data row is checked at
    // baseIndex + 1.
    currentIndexWrapper.element++
    val name = contact.name
    if (name != null) {
        // Both name operations share one yield flag taken at the first of their two indexes, and
        // the counter then advances by one or two.
        val yieldAllowed = checkCancel()
        val nameOps = ArrayList<ContentProviderOperation>()
        nameOps.add(name.toOperation(null, rawContactId, yieldAllowed))
        if (Name.nullIfEmpty(name.nickname) != null) {
            nameOps.add(name.toNicknameOperation(null, rawContactId, yieldAllowed))
        }
        operations.addAll(nameOps)
        currentIndexWrapper.element += nameOps.size
    }
    for (phone in contact.phones) {
        val yieldAllowed = checkCancel()
        val phoneOp = (phone as Phone).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(phoneOp)
        currentIndexWrapper.element++
    }
    for (email in contact.emails) {
        val yieldAllowed = checkCancel()
        val emailOp = (email as Email).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(emailOp)
        currentIndexWrapper.element++
    }
    for (address in contact.addresses) {
        val yieldAllowed = checkCancel()
        val addressOp = (address as Address).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(addressOp)
        currentIndexWrapper.element++
    }
    for (org in contact.organizations) {
        val yieldAllowed = checkCancel()
        val orgOp = (org as Organization).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(orgOp)
        currentIndexWrapper.element++
    }
    for (website in contact.websites) {
        val yieldAllowed = checkCancel()
        val websiteOp = (website as Website).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(websiteOp)
        currentIndexWrapper.element++
    }
    for (social in contact.socialMedias) {
        val yieldAllowed = checkCancel()
        val socialOp = (social as SocialMedia).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(socialOp)
        currentIndexWrapper.element++
    }
    for (event in contact.events) {
        val yieldAllowed = checkCancel()
        val eventOp = (event as Event).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(eventOp)
        currentIndexWrapper.element++
    }
    for (relation in contact.relations) {
        val yieldAllowed = checkCancel()
        val relationOp = (relation as Relation).toOperation(rawContactIndex = rawContactId, yieldAllowed = yieldAllowed)
        operations.add(relationOp)
        currentIndexWrapper.element++
    }
    val noteCol = contact.notes
    val euc = noteCol.asSequence()
    val add7 = ContactLambdas(7)
    // Only notes for which ContactLambdas(7) returns exactly true are kept, so a false or null
    // result drops the note.
    val zipResult = euc.filter { add7(it) == true }
    val zipIterator = zipResult.iterator()
    while (zipIterator.hasNext()) {
        val noteOp = (zipIterator.next() as Note).toOperation(
            rawContactIndex = rawContactId,
            yieldAllowed = checkCancel()
        )
        operations.add(noteOp)
        currentIndexWrapper.element++
    }
    return operations
}
/**
 * Each category is compared only when its key is in dirtyFields, and RowDiff appends that
 * category's inserts and updates to the shared list, so the operations keep the order of the
 * checks below. An empty dirty set gives an empty list.
 */
fun buildUpdateOperations(
    contentResolver: ContentResolver,
    changedProperties: Contact,  // original (state in DB)
    updatedProperties: Contact,  // new/updated (UI state)
    dirtyFields: Set<String>,    // dirty field set
    rawId: Long
): ArrayList<ContentProviderOperation> {
    val origMeta = changedProperties.android
    val ops = ArrayList<ContentProviderOperation>()
    // Invoking this action appends the name operations for updatedProperties to ops.
    val addOps: () -> Any? = NameUpdateAction(updatedProperties, ops, rawId)
    // -- NAME --
    if ("name" in dirtyFields) {
        addOps()
    }
    // -- PHONES --
    if ("phone" in dirtyFields) {
        val oldList = changedProperties.phones
        val newList = updatedProperties.phones
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(21), OperationLambdas(8), InsertPhone, UpdatePhone)
    }
    // -- EMAILS --
    if ("email" in dirtyFields) {
        val oldList = changedProperties.emails
        val newList = updatedProperties.emails
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(16), OperationLambdas(2), InsertEmail, UpdateEmail)
    }
    // -- ADDRESSES --
    if ("address" in dirtyFields) {
        val oldList = changedProperties.addresses
        val newList = updatedProperties.addresses
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(14), OperationLambdas(0), InsertAddress, UpdateAddress)
    }
    // -- ORGANIZATION --
    if ("organization" in dirtyFields) {
        val oldList = changedProperties.organizations
        val newList = updatedProperties.organizations
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(15), OperationLambdas(1), InsertOrganization, UpdateOrganization)
    }
    // -- WEBSITE --
    if ("website" in dirtyFields) {
        val oldList = changedProperties.websites
        val newList = updatedProperties.websites
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(20), OperationLambdas(7), InsertWebsite, UpdateWebsite)
    }
    // -- SOCIAL --
    if ("socialMedia" in dirtyFields) {
        val oldList = changedProperties.socialMedias
        val newList = updatedProperties.socialMedias
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(17), OperationLambdas(3), InsertSocialMedia, UpdateSocialMedia)
    }
    // -- EVENTS --
    if ("event" in dirtyFields) {
        val oldList = changedProperties.events
        val newList = updatedProperties.events
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(18), OperationLambdas(5), InsertEvent, UpdateEvent)
    }
    // -- RELATIONS --
    if ("relation" in dirtyFields) {
        val oldList = changedProperties.relations
        val newList = updatedProperties.relations
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(13), OperationLambdas(4), InsertRelation, UpdateRelation)
    }
    // -- NOTE --
    if ("note" in dirtyFields) {
        val oldList = changedProperties.notes
        val newList = updatedProperties.notes
        RowDiff.addOperations(ops, oldList, newList, rawId, ContactLambdas(19), OperationLambdas(6), InsertNote, UpdateNote)
    }
    // -- CONTACT metadata --
    val rawContactId = changedProperties.id!!.toLong()
    val contactUri = ContentUris.withAppendedId(
        ContactsContract.Contacts.CONTENT_URI, rawContactId
    )
    val metaOp = ContentProviderOperation.newUpdate(contactUri)
    val newMeta = updatedProperties.android
    val newFav = newMeta?.favorite
    val origFav = origMeta?.favorite
    var metaChanged = false
    // A field is written only when it is dirty, differs from the stored value and is not null, so
    // a field changed to null is never written.
    if ("favorite" in dirtyFields && newFav != origFav && newFav != null) {
        metaOp.withValue("starred", if (newFav) 1 else 0)
        metaChanged = true
    }
    val newRing = newMeta?.ringtone
    val origRing = origMeta?.ringtone
    if ("ringtone" in dirtyFields && newRing != origRing && newRing != null) {
        metaOp.withValue("custom_ringtone", newRing)
        metaChanged = true
    }
    val newSend = newMeta?.sendToVoicemail
    val origSend = origMeta?.sendToVoicemail
    if ("sendToVoicemail" in dirtyFields && newSend != origSend && newSend != null) {
        metaOp.withValue("send_to_voicemail", if (newSend) 1 else 0)
        metaChanged = true
    }
    // The update is added only if at least one field was set, so an unchanged contact produces no
    // empty update.
    if (metaChanged) {
        ops.add(metaOp.build())
    }
    return ops
}
fun checkRadix(radix: Int) {
    // The valid range is Character.MIN_RADIX to MAX_RADIX, 2 to 36. For example, radix 1 throws
    // "radix 1 was not in valid range 2..36".
    if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(Character.MIN_RADIX, Character.MAX_RADIX)}")
    }
}
fun closeFinally(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        // With no pending exception, an error from close propagates to the caller.
        if (cause == null) {
            closeable.close()
            return
        }
        // With a pending exception, a close failure is added to it as suppressed, so the original
        // error is not replaced.
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            // Unchecked exceptions still propagate; only checked ones are dropped.
            throw e
        } catch (e: Exception) {
            // Checked exceptions on close are ignored
        }
    }
}
fun toLongArray(value: Serializable?): LongArray? {
    // An IntArray is copied into a new array with each element widened, for example [1, 2] becomes
    // [1L, 2L]. A LongArray is returned as the same instance, and any other type or null gives
    // null.
    if (value is IntArray) {
        val result = LongArray(value.size)
        for (index in value.indices) {
            result[index] = value[index].toLong()
        }
        return result
    }
    if (value is LongArray) {
        return value
    }
    return null
}
fun lookupContactByPhone(context: Context?, phoneNumber: String?): Customer? {
    // The trim keeps only characters above the space code, so input made of spaces or control
    // characters counts as blank. A blank salon id also returns null.
    if (context != null && phoneNumber != null && phoneNumber.trim { it <= ' ' }.isNotEmpty()) {
        val salonId = CallerIdSettings.getActiveSalonId(context)
        if (salonId != null && salonId.trim { it <= ' ' }.isNotEmpty()) {
            val database = AppDatabase.getInstance(context) ?: return null
            val customerDao = database.customerDao()
            // Normalize and match
            var normalized = phoneNumber.replace(Regex("[\\s\\-\\(\\)\"']"), "")
            if (normalized.startsWith("+90")) {
                normalized = "0" + normalized.substring(3)
            } else if (normalized.startsWith("90") && normalized.length >= 12) {
                normalized = "0" + normalized.substring(2)
            }
            normalized = normalized.replace(Regex("[^0-9]"), "")
            if (normalized.isNotEmpty()) {
                // 1. Exact match
                var match = customerDao.findByPhone(normalized, salonId)
                if (match != null) return match
                // 2. Last 10 digits, then the same with a 0 prefix
                if (normalized.length > 10) {
                    val last10 = normalized.substring(normalized.length - 10)
                    match = customerDao.findByPhone(last10, salonId)
                    if (match == null) {
                        match = customerDao.findByPhone("0$last10", salonId)
                    }
                    if (match != null) return match
                }
                // 3. Search on the last 10 digits
                if (normalized.length >= 10) {
                    val matchKey = normalized.substring(normalized.length - 10)
                    match = customerDao.searchByPhone(matchKey, salonId)
                    if (match != null) return match
                }
            }
            // 4. Digits of the original input as fallback
            val allDigits = phoneNumber.replace(Regex("\\D"), "")
            if (allDigits.length >= 10) {
                return customerDao.searchByPhone(allDigits.substring(allDigits.length - 10), salonId)
            }
        }
    }
    return null
}
fun contactFromJson(jsonMap: Map<String, Any?>): Contact {
    return Contact(
        JsonReader.readValue("id", jsonMap) as String?,
        JsonReader.readValue("displayName", jsonMap) as String?,
        JsonReader.readObject(jsonMap, "photo", ContactFieldParsers(19)) as Photo?,
        JsonReader.readObject(jsonMap, "name", ContactFieldParsers(26)) as Name?,
        JsonReader.readList(jsonMap, "phones", ContactFieldParsers(27)),
        JsonReader.readList(jsonMap, "emails", ContactFieldParsers(28)),
        JsonReader.readList(jsonMap, "addresses", ContactFieldParsers(29)),
        JsonReader.readList(jsonMap, "organizations", ContactLambdas(0)),
        JsonReader.readList(jsonMap, "websites", ContactLambdas(1)),
        JsonReader.readList(jsonMap, "socialMedias", ContactFieldParsers(20)),
        JsonReader.readList(jsonMap, "events", ContactFieldParsers(21)),
        JsonReader.readList(jsonMap, "relations", ContactFieldParsers(22)),
        JsonReader.readList(jsonMap, "notes", ContactFieldParsers(23)),
        JsonReader.readObject(jsonMap, "android", ContactFieldParsers(24)) as AndroidData?,
        JsonReader.readObject(jsonMap, "metadata", ContactFieldParsers(25)) as Metadata?
    )
}
@Throws(IOException::class)
fun ContentResolver.countGroupMembers(groupId: String): Int {
    // 1. Query contact IDs for a specific group
    val contactsContract = ContactsContract.Data.CONTENT_URI
    // A null cursor from the resolver makes rawContactIds null, which the final line turns into 0.
    val query = this.query(
        contactsContract,
        arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID),
        "${ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE} = ? AND " +
                "${ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID} = ?",
        arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId),
        null
    )
    // 2. Collect the contact IDs of all rows
    val rawContactIds = query?.use { cursor ->
        // If the cursor is empty, emptyList()
        if (!cursor.moveToFirst()) return@use emptyList()
        buildList {
            do {
                // A missing contact ID is stored as an empty string
                val rawContactId = CursorUtils.getStringOrNull(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID, cursor)
                add(rawContactId ?: "")
            } while (cursor.moveToNext())
        }
    }
    // 3. Count the distinct non-empty IDs
    return rawContactIds?.filter { it.isNotEmpty() }?.toSet()?.size ?: 0
}
@Throws(IOException::class)
fun ContentResolver.queryGroup(groupId: String, includeMemberCount: Boolean): Group? {
    // Matches at most the group whose row id equals groupId. No match or a null cursor gives null.
    val cursor = this.query(
        ContactsContract.Groups.CONTENT_URI,
        arrayOf(
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups.ACCOUNT_NAME
        ),
        "${ContactsContract.Groups._ID} = ?",
        arrayOf(groupId),
        null
    )
    return cursor?.use {
        if (it.moveToFirst()) {
            // A missing id or title becomes an empty string instead of null.
            val id = CursorUtils.getStringOrNull(ContactsContract.Groups._ID, it) ?: ""
            val title = CursorUtils.getStringOrNull(ContactsContract.Groups.TITLE, it) ?: ""
            val accountType = CursorUtils.getStringOrNull(ContactsContract.Groups.ACCOUNT_TYPE, it)
            val accountName = CursorUtils.getStringOrNull(ContactsContract.Groups.ACCOUNT_NAME, it)
            // An account is built only when both the type and the name are present; otherwise the
            // group has a null account.
            val account = if (accountType != null && accountName != null) {
                Account(accountType, accountName)
            } else null
            // Counting runs a second query while this cursor is still open, and it happens only on
            // request, otherwise the count is null.
            val memberCount = if (includeMemberCount) {
                countGroupMembers(id)
            } else null
            Group(id, title, account, memberCount)
        } else {
            null
        }
    }
}
fun resolveStabilizationMode(
    useCases: ArrayList<UseCase>,
    getStabilizationConfig: (UseCase) -> UseCaseConfig
): StabilizationMode {
    // A mode of 0 means the use case does not specify one
    var previewStabilizationMode = 0
    // The last use case with a non-zero mode wins, and a warning is logged whenever it replaces a
    // different non-zero mode. For example, preview modes 2, 0, 1 end as 1 with one warning.
    for (useCase in useCases) {
        val useCasePreviewStabilization =
            getStabilizationConfig(useCase).getPreviewStabilizationMode()
        if (useCasePreviewStabilization != 0) {
            if (previewStabilizationMode != useCasePreviewStabilization &&
                previewStabilizationMode != 0
            ) {
                Logger.w(
                    "UseCaseUtil",
                    "Unexpected configurations: Overwriting current"
                            + " previewStabilizationMode("
                            + previewStabilizationMode
                            + ") with"
                            + " useCasePreviewStabilization("
                            + useCasePreviewStabilization
                            + ")!"
                )
            }
            previewStabilizationMode = useCasePreviewStabilization
        }
    }
    var videoStabilizationMode = 0
    for (useCase in useCases) {
        val useCaseVideoStabilization =
            getStabilizationConfig(useCase).getVideoStabilizationMode()
        if (useCaseVideoStabilization != 0) {
            if (videoStabilizationMode != useCaseVideoStabilization &&
                videoStabilizationMode != 0
            ) {
                Logger.w(
                    "UseCaseUtil",
                    "Unexpected configurations: Overwriting current"
                            + " videoStabilizationMode("
                            + videoStabilizationMode
                            + ") with"
                            + " useCaseVideoStabilization("
                            + useCaseVideoStabilization
                            + ")!"
                )
            }
            videoStabilizationMode = useCaseVideoStabilization
        }
    }
    // The checks run in priority order: a 1 in either mode gives OFF, then preview 2 gives PREVIEW
    // before video 2 gives ON. For example, preview 2 with video 2 gives PREVIEW.
    return when {
        previewStabilizationMode == 1 ||
                videoStabilizationMode == 1 -> {
            // If either use case asks for mode 1, stabilization is turned off.
            StabilizationMode.OFF
        }
        previewStabilizationMode == 2 -> {
            StabilizationMode.PREVIEW
        }
        videoStabilizationMode == 2 -> {
            StabilizationMode.ON
        }
        else -> {
            StabilizationMode.UNSPECIFIED
        }
    }
}
fun getParcelableCompat2(
    bundle: Bundle,
    key: String?,
    clazz: Class<*>
): Any? {
    // From API 34 the typed getter is used. Older versions read the value untyped and return null
    // when it is not an instance of clazz.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        bundle.getParcelable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        val item = bundle.getParcelable<Parcelable>(key)
        if (clazz.isInstance(item)) {
            item
        } else {
            null
        }
    }
}
fun getOrCreateHelper(refHolder: DBRefHolder, database: SQLiteDatabase): FrameworkSQLiteDatabase {
    val instance = refHolder.db
    // The cached wrapper is reused only while it wraps an equal database; otherwise a new wrapper
    // replaces it in the holder.
    if (instance != null && instance.delegate.equals(database)) {
        return instance
    }
    val created = FrameworkSQLiteDatabase(database)
    refHolder.db = created
    return created
}
val isSamsungM55Device: Boolean
    get() {
        // The manufacturer or the brand must match the fixed name, and then the device code must
        // match, all ignoring case; every other device gives false.
        if (Build.MANUFACTURER.equals("Samsung", ignoreCase = true) ||
            Build.BRAND.equals("Samsung", ignoreCase = true)
        ) {
            return Build.DEVICE.equals("m55xq", ignoreCase = true)
        }
        return false
    }
fun isVideoCapture(useCase: UseCase): Boolean {
    // The option is checked first so that reading the capture type is never tried on a config
    // without it. Such use cases are logged and count as not video.
    if (useCase.currentConfig.containsOption(UseCaseConfig.OPTION_CAPTURE_TYPE)) {
        return useCase.currentConfig.getCaptureType() ==
                CaptureType.VIDEO_CAPTURE
    } else {
        Logger.d(
            "UseCaseUtil",
            "$useCase UseCase does not have capture type."
        )
        return false
    }
}
fun hasVideoCaptureUseCase(useCases: ArrayList<UseCase?>): Boolean {
    // Null entries are skipped, and the loop stops at the first video capture use case.
    for (useCase in useCases) {
        if (useCase != null && isVideoCapture(useCase)) {
            return true
        }
    }
    return false
}
fun isWhitespaceChar(char: Char): Boolean {
    // Combines both JDK tests, so no-break spaces, which isWhitespace rejects but isSpaceChar
    // accepts, also count.
    return Character.isWhitespace(char) || Character.isSpaceChar(char)
}
fun isApproximatelyZero(value: Float): Boolean {
    return Math.abs(value) < Math.ulp(Math.abs(value)) * 2.0
}
fun asLong(value: Any?): Long? {
    // Only Int and Long are accepted, with Int widened; Short, Byte, other types and null give
    // null.
    if (value is Int) {
        return value.toLong()
    }
    if (value is Long) {
        return value
    }
    return null
}
fun putIfNotBlank(values: ContentValues, key: String, value: String?) {
    // A null value leaves the key absent instead of storing null. So does an empty result after
    // trimming.
    if (value != null) {
        val trimmed = value.trim()
        if (trimmed.length > 0) {
            values.put(key, trimmed)
        }
    }
}
@Throws(IOException::class)
fun copyExactly(input: InputStream, dst: OutputStream, length: Int) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var remaining = length
    while (remaining > 0) {
        val bytesToRead = min(remaining, buffer.size)
        val read = input.read(buffer, 0, bytesToRead)
        if (read != bytesToRead) {
            throw IOException(
                "Failed to copy the given amount of bytes from the" +
                        " inputstream to the output stream."
            )
        }
        remaining -= read
        dst.write(buffer, 0, read)
    }
}
@Throws(IOException::class)
fun copyStream(input: InputStream, output: OutputStream) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    // Copies until read returns -1, and neither stream is flushed or closed here.
    while (true) {
        val bytesRead = input.read(buffer)
        if (bytesRead == -1) {
            break
        }
        output.write(buffer, 0, bytesRead)
    }
}
fun createComboCallback(vararg callbacks: CameraCaptureCallback): CameraCaptureCallback {
    // The list wraps the vararg array, so the combo callback receives the passed callbacks in
    // their given order.
    val list = Arrays.asList(*callbacks)
    return when {
        // Zero callbacks give a new no-op callback, one callback is returned unchanged, and more are
        // combined into one.
        list.isEmpty() -> {
            NoOpCameraCaptureCallback()
        }
        list.size == 1 -> {
            list[0]
        }
        else -> {
            ComboCameraCaptureCallback(list)
        }
    }
}
