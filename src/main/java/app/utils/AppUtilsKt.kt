/*
 * Top-level helpers, grouped by use: Android contacts parsing, camera queries, integer and range
 * math, string formatting, and a Handler factory. Contact reading takes two steps:
 * fillContactBasics copies the Contacts-table columns into a ContactData, then parseContactDataRow
 * is called once per Data row. Each call dispatches on the row's MIMETYPE and either appends to
 * one of the contact's lists or replaces its name or photo, and it does so only when that property
 * name is in the requested set. Cursor reads go through the private nullable wrappers around
 * CursorUtils at the end of the file. The other functions are independent; the only shared state
 * is the volatile instance field.
 */
package app.utils

import camera.CameraMetadataSource
import camera.TypeResolver
import camera.CameraMetadataReader
import camera.TypeRef
import integrity.EventRecord
import cursors.CursorUtils
import camera.DelegatingTypeRef
import camera.RollbackAction
import camera.RollbackException
import model.ContactData
import app.labels.AddressLabels
import app.labels.EmailLabels
import app.labels.EventLabels
import app.labels.ImLabels
import app.labels.Label
import app.labels.LabelFormatter
import app.labels.PhoneLabels
import app.labels.RelationLabels
import app.contacts2.Address as ContactAddress
import app.contacts2.Email as ContactEmail
import app.contacts2.Event as ContactEvent
import app.contacts2.Metadata as ContactIds
import app.contacts2.Name as ContactName
import app.contacts2.Note as ContactNote
import app.contacts2.Organization as ContactOrganization
import app.contacts2.Phone as ContactPhone
import app.contacts2.Photo as ContactPhoto
import app.contacts2.Relation as ContactRelation
import app.contacts2.SocialMedia as ContactSocialMedia
import app.contacts2.Website
import camera.DynamicRanges
import camera.DynamicRangeProfilesWrapper
import camera.DynamicRangesUnsupported
import app.calls.CloseButtonListener as CloseClickListener

import android.database.Cursor
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.util.Log

import java.lang.reflect.InvocationTargetException
import java.math.RoundingMode
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.sqrt

@JvmField
@Volatile
var instance: CloseClickListener? = null

/**
 * Builds one Bundle per record, in list order, with the type under "event_type" and the timestamp
 * under "event_timestamp". An empty list gives an empty list.
 */
fun ArrayList<EventRecord>.toEventBundles(): ArrayList<Bundle> {
    return mapTo(ArrayList()) { event ->
        Bundle().apply {
            putInt("event_type", event.type)
            putLong("event_timestamp", event.timestamp)
        }
    }
}

/**
 * Formats `length` elements starting at `offset` as a bracketed, comma-separated list. The buffer
 * is pre-sized for two brackets plus about three characters per element. Indices past the array
 * end throw ArrayIndexOutOfBoundsException.
 */
fun Array<out Any?>.arrayToString(offset: Int, length: Int, self: Collection<*>): String =
    java.lang.StringBuilder(2 + 3 * length).apply {
        append('[')
        for (i in 0 until length) {
            if (i > 0) append(", ")
            val element = this@arrayToString[offset + i]
            // An element that is the same object as `self` prints as a marker, so a collection
            // that holds itself does not recurse into its own toString. For example, ["a", self,
            // null] prints as "[a, (this Collection), null]".
            if (element === self) append("(this Collection)") else append(element)
        }
        append(']')
    }.toString()

/**
 * A supplied transform always wins. Without one, null and CharSequence are appended directly (null
 * appends "null"), a Char is appended as a single character, and anything else goes through
 * toString.
 */
fun StringBuilder.appendElement(element: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element == null || element is CharSequence -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

/**
 * Writes the header, then one line per entry sorted by key name, with the name padded to 50
 * columns so the values line up. An empty map writes the header followed by ": (None)" on one
 * line.
 */
fun StringBuilder.appendCameraKeyValues(header: String, map: Map<*, *>) {
    if (map.isEmpty()) {
        append("$header: (None)\n")
        return
    }

    append("$header\n")
    map.map { (key, value) ->
        val name = when (key) {
            is CameraCharacteristics.Key<*> -> key.name
            is CaptureRequest.Key<*> -> key.name
            is CaptureResult.Key<*> -> key.name
            else -> key.toString()
        }
        // Object arrays are expanded element by element, because Array.toString would only print
        // the type and an identity hash.
        val valStr = if (value is Array<*>) {
            value.joinToString(prefix = "[", postfix = "]") { it.toString() }
        } else {
            value.toString()
        }
        Pair(name, valStr)
    }.sortedWith(compareBy { it.first }).forEach { entry ->
        append("  ${entry.first.padEnd(50)} ${entry.second}\n")
    }
}

/**
 * Clamps the value into [minimumValue, maximumValue], for example 15 with 0..10 gives 10 and -3
 * gives 0. A range whose minimum is above its maximum throws IllegalArgumentException, even when
 * the value itself would fit.
 */
fun Int.coerceInRangeInt(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
        )
    }
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Long version of the same clamp, with the same check that throws on an empty range.
 */
fun Long.coerceInRangeLong(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
        )
    }
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a Handler whose messages are asynchronous, which means a synchronization barrier on the
 * looper does not hold them back. API 28 and higher provide this directly through
 * Handler.createAsync.
 */
fun createCompatHandler(
    looper: Looper
): Handler {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Handler.createAsync(looper)
    }

    // Below API 28 the Handler(Looper, Callback, boolean) constructor is reached through reflection.
    try {
        // The three-argument constructor is looked up by its exact parameter types, and the
        // primitive boolean class is needed to match its signature. The final `true` requests
        // async delivery, and the callback is null.
        val constructor = Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        )
        return constructor.newInstance(looper, null, true)
    } catch (e: IllegalAccessException) {
        Log.w("HandlerCompat",
            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
            e
        )
    } catch (e: InstantiationException) {
        Log.w("HandlerCompat",
            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
            e
        )
    } catch (e: NoSuchMethodException) {
        Log.w("HandlerCompat",
            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
            e
        )
    } catch (e: InvocationTargetException) {
        // InvocationTargetException wraps whatever the constructor itself threw. Unchecked
        // exceptions and Errors are rethrown unchanged, and checked ones are wrapped in a
        // RuntimeException, so the caller never sees the reflection wrapper.
        val cause = e.cause
        if (cause is RuntimeException) {
            throw cause
        } else if (cause is Error) {
            throw cause
        }
        throw RuntimeException(cause)
    }
    // Reached only after one of the three lookup or access failures was logged. This Handler is an
    // ordinary synchronous one.
    return Handler(looper)
}

/**
 * Integer division rounded toward positive infinity. Because the when takes the constant CEILING
 * as its subject, only the CEILING branch is evaluated. For example, 7 by 2 gives div 3 and rem 1
 * with sign +1, so the result is 4. For -7 by 2, div is -3, rem is -1 and sign is -1, so nothing
 * is added and the result is -3, which is the ceiling of -3.5. A divisor of zero throws
 * ArithmeticException at the division.
 */
fun Int.divideRoundingCeiling(d: Int): Int {
    val div = this / d
    val rem = this - d * div // equal to this % d
    if (rem == 0) return div

    // (this xor d) shr 31 is 0 when the operands share a sign and -1 when they differ, so or-ing
    // it with 1 gives +1 or -1, the sign of the exact quotient.
    val sign = 1 or ((this xor d) shr 31)
    return div + when (RoundingMode.CEILING) {
        RoundingMode.UNNECESSARY -> throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        RoundingMode.UP -> sign
        RoundingMode.DOWN -> 0
        RoundingMode.CEILING -> if (sign > 0) sign else 0
        RoundingMode.FLOOR -> if (sign < 0) sign else 0
        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
            val absRem = abs(rem)
            val cmpRemToHalfDivisor = absRem - (abs(d) - absRem)
            if (cmpRemToHalfDivisor > 0) sign else 0
        }
    }
}

/**
 * On API 33 and higher, reads the device's dynamic range profiles through CameraMetadataReader.
 * The cast throws ClassCastException if the receiver is not one. If the key is absent, or the
 * device is below API 33, the shared UNSUPPORTED value is returned.
 */
fun CameraMetadataSource.toDynamicRangesCompat(): DynamicRanges {
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
        val platformProfiles = (this as CameraMetadataReader)
            .get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES)
        if (platformProfiles != null) {
            check(sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                "DynamicRangeProfiles can only be converted to " +
                        "DynamicRangesCompat on API 33 or higher. is not " +
                        "supported on API $sdkInt (requires API 33)"
            }
            return DynamicRanges(DynamicRangeProfilesWrapper(platformProfiles), 19)
        }
    }
    return DynamicRangesUnsupported.UNSUPPORTED
}

fun kotlin.reflect.KClass<*>.getJavaClass(): Class<*> = this.java

/**
 * For a primitive class this returns the boxed wrapper class, so Int's `int` gives
 * java.lang.Integer. Non-primitive classes, and any primitive name not listed, come back
 * unchanged.
 */
fun kotlin.jvm.internal.ClassBasedDeclarationContainer.getJavaObjectType(): Class<*> {
    val type = jClass
    return if (type.isPrimitive) when (type.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> Void::class.java
        else -> type
    } else
        type
}

/**
 * Returns the last value a progression actually reaches from `start` toward `endInclusive`. Using
 * mod rather than % keeps the remainders non-negative. For example, start 1, end 9 and step 3 give
 * 9 - (0 - 1).mod(3) = 9 - 2 = 7, from the sequence 1, 4, 7. A step of zero throws.
 */
fun getProgressionLastElementInt(
    start: Int,
    endInclusive: Int,
    step: Int
): Int = when {
    // With a positive step, a start at or past the end makes the progression empty or a single
    // value, and the end itself is returned.
    step > 0 -> if (start >= endInclusive) endInclusive else {
        endInclusive -
                (endInclusive.mod(step) - start.mod(step)).mod(step)
    }
    // This mirrors the positive case. For example, start 10, end 1 and step -4 give 1 + (2 -
    // 1).mod(4) = 2, from the sequence 10, 6, 2.
    step < 0 -> if (start <= endInclusive) endInclusive else {
        endInclusive +
                (start.mod(-step) - endInclusive.mod(-step)).mod(-step)
    }
    else -> throw IllegalArgumentException("Step is zero.")
}

/**
 * Returns a set of lens categories, not facing constants. Category 1 means an equivalent focal
 * length under 20 mm, 0 means 20 to 35 mm, and 2 means above 35 mm. The set keeps the order in
 * which each category was first seen. A hint filters cameras only when it is FRONT or BACK; any
 * other value, including null, keeps every camera.
 */
fun getAvailableLensFacings(cameraManager: CameraManager, lensFacingHint: Int?): LinkedHashSet<Int> {
    val availableLensFacings = linkedSetOf<Int>()
    val targetLensFacing = when (lensFacingHint) {
        CameraCharacteristics.LENS_FACING_FRONT -> CameraCharacteristics.LENS_FACING_FRONT
        CameraCharacteristics.LENS_FACING_BACK -> CameraCharacteristics.LENS_FACING_BACK
        else -> null
    }

    try {
        cameraManager.cameraIdList.forEach { cameraId ->
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)

            if (targetLensFacing != null) {
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                // When filtering, a camera that does not report its facing is skipped.
                if (lensFacing == null || lensFacing != targetLensFacing) {
                    return@forEach
                }
            }

            val focalLengths = characteristics
                .get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            val sensorSize = characteristics
                .get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)

            val category = if (
                focalLengths == null ||
                focalLengths.isEmpty() ||
                sensorSize == null
            ) {
                null
            } else {
                // Only the first listed focal length is used. For example, 4.38 mm on a 5.6 x 4.2
                // mm sensor gives a 7.0 mm diagonal and a crop factor of about 6.18, so the
                // equivalent length is 27 mm and the category is 0.
                val focalLengthMm = focalLengths[0]
                val sensorWidthMm = sensorSize.width
                val sensorHeightMm = sensorSize.height

                // A non-positive sensor dimension or a negative focal length produces -1, so the
                // camera gets no category and adds nothing. toInt truncates the product toward
                // zero.
                val equivalent35mmFocalLength = if (
                    sensorWidthMm <= 0f ||
                    sensorHeightMm <= 0f ||
                    focalLengthMm < 0f
                ) {
                    -1
                } else {
                    val diagonalSensorMm = sqrt(
                        sensorWidthMm * sensorWidthMm + sensorHeightMm * sensorHeightMm
                    )
                    // 43.27 mm is the diagonal of a 36 x 24 mm frame
                    val cropFactor = 43.27f / diagonalSensorMm
                    (focalLengthMm * cropFactor).toInt()
                }

                when {
                    equivalent35mmFocalLength < 0 -> null
                    equivalent35mmFocalLength < 20 -> 1
                    equivalent35mmFocalLength <= 35 -> 0
                    else -> 2
                }

            }
            if (category != null) {
                availableLensFacings.add(category)
            }
        }
    } catch (e: Exception) {
        // Any failure while enumerating is logged, and the categories collected before it are
        // still returned.
        Log.e("MobileScannerLensSelector", "Failed to enumerate cameras", e)
        return availableLensFacings
    }

    return availableLensFacings
}

/**
 * Runs the actions in list order. If one throws RollbackException, the actions that already
 * finished are rolled back newest first, and the original exception is rethrown. For example, when
 * the third of three fails, the second and then the first are rolled back. Any other exception
 * propagates without rollback.
 */
@Throws(RollbackException::class)
fun List<RollbackAction>.invokeAllOrRollback() {
    if (isEmpty()) return

    var idx = 0
    try {
        do {
            this[idx].execute()
            idx++
        } while (idx < size)
    } catch (x: RollbackException) {
        // Roll back executed actions in reverse order
        idx--
        while (idx >= 0) {
            this[idx].rollback()
            idx--
        }
        throw x
    }
}

/**
 * Checks if the current device's manufacturer or brand matches the specified name (case-insensitive).
 *
 * @param manufacturerName The name of the manufacturer to compare against.
 * @return `true` if the device's manufacturer or brand matches; `false` otherwise.
 */
fun isManufacturerOrBrand(manufacturerName: String): Boolean {
    return android.os.Build.MANUFACTURER.equals(
        manufacturerName,
        ignoreCase = true
    ) || android.os.Build.BRAND.equals(manufacturerName, ignoreCase = true)
}

/**
 * Determines whether the current device is equipped with a UNISOC chipset.
 *
 *
 * This function checks for UNISOC chips by examining [android.os.Build.SOC_MANUFACTURER]
 * (API 31+) and [android.os.Build.HARDWARE]. It also includes a specific check for 'itel'
 * devices (manufacturer or brand) with hardware identifiers matching 'sp'.
 *
 * @return `true` if a UNISOC chip is detected, `false` otherwise.
 */
fun isUnisocChip(): Boolean {
    // Build.SOC_MANUFACTURER exists only from API 31, and the && short-circuit keeps older devices
    // from reading it. Both hardware prefix checks run on the lowercased string.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && "Spreadtrum".equals(
            Build.SOC_MANUFACTURER,
            ignoreCase = true
        )
    ) {
        true
    } else Build.HARDWARE.lowercase().startsWith("ums", false) || (isManufacturerOrBrand("Itel") &&
        Build.HARDWARE.lowercase().startsWith("sp", false))
}

/**
 * The mode is fixed to UNNECESSARY, so a value that is not a power of two throws
 * ArithmeticException. A power of two falls through to the return: 8 has 28 leading zeros, giving
 * 31 - 28 = 3. Zero and negative values throw IllegalArgumentException first.
 */
fun Int.log2Exact(): Int {
    val mode = RoundingMode.UNNECESSARY
    if (this <= 0) {
        throw IllegalArgumentException("x ($this) must be > 0")
    }
    when (mode) {
        RoundingMode.UNNECESSARY -> {
            // A positive x is a power of two exactly when x and (x - 1) share no set bits. For
            // example, 8 and 7 give 0, while 12 and 11 give 8.
            if (!(this > 0 && (this and (this - 1)) == 0)) {
                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
            }
        }
        RoundingMode.DOWN, RoundingMode.FLOOR -> {}
        RoundingMode.UP, RoundingMode.CEILING -> return 32 - (this - 1).countLeadingZeroBits()
        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
            val leadingZeros = countLeadingZeroBits()
            // -1257966797 is 0xB504F333, sqrt(2) * 2^31 truncated
            return 31 - leadingZeros + (((-1257966797 ushr leadingZeros) - this) ushr 31)
        }
    }
    return 31 - countLeadingZeroBits()
}

/**
 * Alternates characters, starting with `first`, which must be the same length as `second` or
 * exactly one longer. Otherwise IllegalArgumentException is thrown. For example, "ace" and "bd"
 * give "abcde". The capacity works out to first.length + second.length exactly.
 */
fun interleaveStrings(
    first: String,
    second: String
): String {
    val length = first.length - second.length
    require(length >= 0 && length <= 1) { "Invalid input received" }
    return buildString(length + second.length * 2) {
        for (index in first.indices) {
            append(first[index])
            if (second.length > index) {
                append(second[index])
            }
        }
    }
}

/**
 * Reads one Contacts-table row. The display name is always read, and the other five fields are
 * read only when their property name is requested. All six fields on the contact are overwritten,
 * so an unrequested field becomes null even if it held a value.
 */
fun fillContactBasics(
    cursor: Cursor,
    properties: Set<String>,
    contact: ContactData
) {
    val displayName = cursor.getString(ContactsContract.Contacts.DISPLAY_NAME)

    val isFavorite = if (properties.contains("favorite")) {
        // STARRED equal to 1 gives true and any other number gives false. A missing or null column
        // gives null.
        cursor.getInt(ContactsContract.Contacts.STARRED)?.let { it == 1 }
    } else {
        null
    }

    val ringtone = if (properties.contains("ringtone")) {
        cursor.getString(ContactsContract.Contacts.CUSTOM_RINGTONE)
    } else {
        null
    }

    val sendToVoicemail = if (properties.contains("sendToVoicemail")) {
        cursor.getInt(ContactsContract.Contacts.SEND_TO_VOICEMAIL)?.let { it == 1 }
    } else {
        null
    }

    val timestamp = if (properties.contains("timestamp")) {
        cursor.getLong(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)
    } else {
        null
    }

    val identifier = if (properties.contains("identifiers")) {
        cursor.getString(ContactsContract.Contacts.LOOKUP_KEY)
    } else {
        null
    }

    contact.apply {
        this.displayName = displayName
        this.favorite = isFavorite
        this.ringtone = ringtone
        this.sendToVoicemail = sendToVoicemail
        this.timestamp = timestamp
        this.lookupKey = identifier
    }
}

/**
 * Parses one Data row into the contact. A missing MIMETYPE compares as "", and an unknown type
 * matches no branch, so neither changes anything. Each branch returns early when its property was
 * not requested.
 */
fun parseContactDataRow(
    cursor: Cursor,
    properties: Set<String>,
    contact: ContactData
) {
    when (cursor.getString(ContactsContract.Data.MIMETYPE) ?: "") {
        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("name")) return
            // A StructuredName row builds a fresh name but keeps any nickname already stored, and
            // a Nickname row copies the current name with the new nickname. The two rows can
            // therefore arrive in either order without one erasing the other.
            val name = (contact.name ?: ContactName()).let { name ->
                when (cursor.getString(ContactsContract.Data.MIMETYPE) ?: "") {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                        ContactName(
                            first = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME),
                            middle = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME),
                            last = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME),
                            prefix = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.PREFIX),
                            suffix = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.SUFFIX),
                            firstPhonetic = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME),
                            middlePhonetic = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME),
                            lastPhonetic = cursor.getString(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME),
                            nickname = contact.name?.nickname
                        )
                    }
                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE -> {
                        name.copy(nickname = cursor.getString(ContactsContract.CommonDataKinds.Nickname.NAME))
                    }
                    else -> name
                }
            }
            contact.name = name
        }
        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("note")) return
            // Null and empty notes are not added.
            cursor.getString(ContactsContract.CommonDataKinds.Note.NOTE)?.let { note ->
                if (note.isEmpty()) return@let
                contact.notes.add(ContactNote(metadata = cursor.getContactIds(), note = note))
            }
        }
        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("address")) return
            contact.addresses.add(
                ContactAddress(
                    address = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS),
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.StructuredPostal.TYPE) ?: 0).let { typeCode ->
                        if (typeCode == 0) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)
                            )
                        } else Label(
                            AddressLabels.typeToLabelMap[typeCode] ?: "home"
                        )
                    },
                    street = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.STREET),
                    pobox = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.POBOX),
                    neighborhood = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD),
                    city = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.CITY),
                    state = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.REGION),
                    postalCode = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE),
                    country = cursor.getString(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY),
                    metadata = cursor.getContactIds()
                )
            )
        }
        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("organization")) return
            val company = cursor.getString(ContactsContract.CommonDataKinds.Organization.COMPANY)
            val title = cursor.getString(ContactsContract.CommonDataKinds.Organization.TITLE)
            val department = cursor.getString(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)
            val phoneticName = cursor.getString(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME)
            val jobDescription = cursor.getString(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION)
            val symbol = cursor.getString(ContactsContract.CommonDataKinds.Organization.SYMBOL)
            val officeLocation = cursor.getString(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION)
            val organization = ContactOrganization(
                company = company,
                title = title,
                department = department,
                phoneticName = phoneticName,
                jobDescription = jobDescription,
                symbol = symbol,
                officeLocation = officeLocation,
                metadata = cursor.getContactIds()
            )
            // A row without any organization field is skipped
            if (company == null && title == null && department == null && phoneticName == null &&
                jobDescription == null && symbol == null && officeLocation == null
            ) return
            contact.organizations.add(organization)
        }
        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("email")) return
            contact.emails.add(
                ContactEmail(
                    address = cursor.getString(ContactsContract.CommonDataKinds.Email.ADDRESS) ?: "",
                    isPrimary = cursor.getInt(ContactsContract.CommonDataKinds.Email.IS_PRIMARY).let {
                        // IS_PRIMARY equal to 0 gives null rather than false, while a missing
                        // value or any nonzero value gives true.
                        if (it == null || it != 0) true else null
                    },
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.Email.TYPE) ?: 0).let { typeCode ->
                        if (typeCode == 0) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.Email.LABEL)
                            )
                        } else Label(
                            EmailLabels.typeToLabelMap[typeCode] ?: "home"
                        )
                    },
                    metadata = cursor.getContactIds()
                )
            )
        }
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("phone")) return
            contact.phones.add(
                ContactPhone(
                    number = cursor.getString(ContactsContract.CommonDataKinds.Phone.NUMBER) ?: "",
                    normalizedNumber = cursor.getString(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER),
                    isPrimary = cursor.getInt(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY).let {
                        // Same primary rule as for emails: 0 gives null, and missing or nonzero
                        // gives true.
                        if (it == null || it != 0) true else null
                    },
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.Phone.TYPE) ?: 0).let { typeCode ->
                        if (typeCode == 0) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.Phone.LABEL)
                            )
                        } else Label(
                            PhoneLabels.typeToLabelMap[typeCode] ?: "mobile"
                        )
                    },
                    metadata = cursor.getContactIds()
                )
            )
        }
        ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("relation")) return
            contact.relations.add(
                ContactRelation(
                    name = cursor.getString(ContactsContract.CommonDataKinds.Relation.NAME) ?: "",
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.Relation.TYPE) ?: 0).let { typeCode ->
                        if (typeCode == 0) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.Relation.LABEL)
                            )
                        } else Label(
                            RelationLabels.typeToLabelMap[typeCode] ?: "other"
                        )
                    },
                    metadata = cursor.getContactIds()
                )
            )
        }
        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("event")) return
            // Accepts START_DATE as "YYYY-MM-DD" or as "--MM-DD" with no year. For example,
            // "1990-07-15" gives year 1990, month 7 and day 15, while "--12-31" gives a null year
            // with month 12 and day 31. A null date adds nothing.
            cursor.getString(ContactsContract.CommonDataKinds.Event.START_DATE)?.let { value ->
                val label = (cursor.getInt(ContactsContract.CommonDataKinds.Event.TYPE) ?: 0).let { typeCode ->
                    if (typeCode == 0) {
                        Label(
                            "custom",
                            cursor.getString(ContactsContract.CommonDataKinds.Event.LABEL)
                        )
                    } else Label(
                        EventLabels.typeToLabelMap[typeCode] ?: "other"
                    )
                }
                var month: Int? = null
                var day: Int? = null
                var year: Int? = null
                // Both patterns are compiled on each call. matches() requires the whole string to
                // fit, so trailing text such as a time rejects the date.
                val matcherYear = Pattern.compile("\\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|30|31)").matcher(value)
                val matcherNoYear = Pattern.compile("--(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|30|31)").matcher(value)
                when {
                    matcherYear.matches() -> {
                        year = value.substring(0, 4).toIntOrNull()
                        month = value.substring(5, 7).toIntOrNull()
                        day = value.substring(8, 10).toIntOrNull()
                    }
                    matcherNoYear.matches() -> {
                        month = value.substring(2, 4).toIntOrNull()
                        day = value.substring(5, 7).toIntOrNull()
                    }
                }
                // Any other date format leaves month and day null, so the let yields null and no
                // event is added.
                if (month == null || day == null || ((month < 1 || month > 12) || (day < 1 || day > 31))) return@let null
                ContactEvent(
                    year = year,
                    month = month,
                    day = day,
                    label = label,
                    metadata = cursor.getContactIds()
                )
            }?.let { contact.events.add(it) }
        }
        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("website")) return
            contact.websites.add(
                Website(
                    url = cursor.getString(ContactsContract.CommonDataKinds.Website.URL) ?: "",
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.Website.TYPE) ?: 0).let { typeCode ->
                        if (typeCode == 0) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.Website.LABEL)
                            )
                        } else Label(
                            LabelFormatter.typeToLabelMap[typeCode] ?: "homepage"
                        )
                    },
                    metadata = cursor.getContactIds()
                )
            )
        }
        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("photoThumbnail")) return
            val previousPhoto = contact.photo
            // If the PHOTO column is absent or getBlob throws, the thumbnail becomes null and
            // replaces any earlier one. Only fullSize is carried over from the previous photo.
            val columnIndex = CursorUtils.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO, cursor)
            val thumbnail = if (columnIndex >= 0) {
                runCatching { cursor.getBlob(columnIndex) }.getOrNull()
            } else {
                null
            }
            contact.photo = ContactPhoto(
                thumbnail = thumbnail,
                fullSize = previousPhoto?.fullSize
            )
        }
        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE -> {
            if (!properties.contains("socialMedia")) return
            contact.socialMedia.add(
                ContactSocialMedia(
                    username = cursor.getString(ContactsContract.CommonDataKinds.Im.DATA) ?: "",
                    label = (cursor.getInt(ContactsContract.CommonDataKinds.Im.PROTOCOL) ?: -1).let { typeCode ->
                        if (typeCode == -1) {
                            Label(
                                "custom",
                                cursor.getString(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL)
                            )
                        } else Label(
                            ImLabels.typeToLabelMap[typeCode] ?: "other"
                        )
                    },
                    metadata = cursor.getContactIds()
                )
            )
        }
    }
}

/**
 * Nulls the slots from fromIndex up to, but not including, toIndex. fromIndex >= toIndex does
 * nothing, and indices outside the array throw.
 */
fun Array<Any?>.clearRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

fun intRangeUntil(start: Int, endExclusive: Int): IntRange {
    // endExclusive - 1 would overflow to Int.MAX_VALUE, so this case returns IntRange.EMPTY instead.
    if (endExclusive <= Int.MIN_VALUE) {
        return IntRange.EMPTY
    }
    // For example, (0, 3) gives 0..2. A start at or past endExclusive yields a range that is
    // already empty.
    return IntRange(start, endExclusive - 1)
}

/**
 * A TypeResolver answers directly, and a DelegatingTypeRef passes the request on to its
 * implementation recursively. The identity check stops a delegate that points to itself from
 * recursing forever. Anything else gives null.
 */
fun TypeRef.unwrap(type: kotlin.reflect.KClass<*>): Any? {
    if (this is TypeResolver) {
        return resolve(type)
    }
    if (this is DelegatingTypeRef && implementation !== this) {
        return implementation.unwrap(type)
    }
    return null
}

/**
 * These three wrappers look a column up by name through CursorUtils, swapping the argument order.
 * Callers treat a null result as an absent value.
 */
private inline fun Cursor.getString(column: String): String? =
    CursorUtils.getStringOrNull(column, this)

private inline fun Cursor.getInt(column: String): Int? =
    CursorUtils.getIntOrNull(column, this)

private inline fun Cursor.getLong(column: String): Long? =
    CursorUtils.getLongOrNull(column, this)

/**
 * Both ids are turned into strings. The result is null only when both are absent, so one missing
 * id still yields a metadata object with that field null.
 */
private fun Cursor.getContactIds(): ContactIds? {
    val id = getLong(ContactsContract.Data._ID)?.toString()
    val rawContactId = getLong(ContactsContract.Data.RAW_CONTACT_ID)?.toString()
    return if (id == null && rawContactId == null) null else ContactIds(id, rawContactId)
}
