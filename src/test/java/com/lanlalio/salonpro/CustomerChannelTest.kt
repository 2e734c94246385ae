/*
 * Robolectric tests of the customer methods on the caller-ID channel, each sent through DartSide
 * and required to return a plain success reply. Customers are stored per salon, and counts,
 * lookups, suffix searches and deletes act on the active salon, which syncCustomers and
 * setActiveSalonId change. cust builds one customer map, and tests blank out its fields to check
 * which entries are rejected.
 */
package com.lanlalio.salonpro

import app.customers.Customer
import app.settings.CallerIdSettings
import com.lanlalio.salonpro.database.AppDatabase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomerChannelTest {
    lateinit var dart: DartSide

    @Before fun launch() {
        dart = DartSide.launch()
        call("deleteAllCustomers") // the database object outlives one test
    }

    fun send(m: String, args: Any?): Any? {
        val r = dart.call(m, args)
        // Fails on an error reply or on notImplemented, with the code and message in the assertion
        // text, so every result the tests inspect is a success value.
        assertTrue("$m: ${r.errorCode} ${r.errorMessage}", r.errorCode == null && !r.notImplemented)
        return r.value
    }

    /**
     * With no pairs, the arguments are an empty map, not null.
     */
    fun call(m: String, vararg a: Pair<String, Any?>) = send(m, mapOf(*a))
    fun count() = call("getCustomerCount")
    /**
     * Gives the id of the returned customer map, or null when the reply is null.
     */
    fun lookup(n: String?) = (call("getCustomerByPhoneNumber", "phoneNumber" to n) as Map<*, *>?)?.get("id")
    fun sync(salon: String?, vararg c: Map<String, Any?>) = call("syncCustomers", "salonId" to salon, "customers" to c.toList())
    /**
     * salon null means the entry names no salon of its own; visits defaults to 1.
     */
    fun cust(id: String?, name: String?, phone: String?, salon: String? = null, visits: Any? = 1) = mapOf("id" to id,
        "name" to name, "phone" to phone, "salonId" to salon, "lastVisitLabel" to "12.03", "visitCount" to visits, "totalSpentLabel" to "₺100")

    @Test fun syncStoresSalonDropsIncompleteEntriesAndReplacesById() {
        // A sync with a null salon stores nothing.
        assertEquals("Synced 0 customers", sync(null, cust("c0", "Nur", "05320000000")))
        // Only c1 and c2 count: entries without a name or phone, or with a blank salon of their
        // own, are dropped. c2 goes to s2, so s1 then holds one customer, and the trimmed s1
        // becomes the active salon.
        assertEquals("Synced 2 customers", sync(" s1 ", cust("c1", "Ayşe", "05321234567"), cust("c2", "Elif", "05320000000", "s2"),
            cust("c3", null, "05321111111"), cust("c4", "Ece", null), cust("c5", "Ece", ""), cust("c6", "Su", "05322222222", " ")))
        assertEquals("s1", CallerIdSettings.getActiveSalonId(dart.activity))
        assertEquals(1, count())
        // A blank salon keeps s1 active; c1 is replaced by id, with 4.0 stored as 4, and the two
        // id-less Nur entries are both kept, giving a count of 3.
        assertEquals("Synced 3 customers", sync(" ", cust("c1", "Ayşe Y", "05321234567", visits = 4.0),
            cust(null, "Nur", "05323333333"), cust(null, "Nur", "05323333333")))
        assertEquals(3, count())
        val m = call("getCustomerByPhoneNumber", "phoneNumber" to "05321234567") as Map<*, *>
        assertEquals(listOf("Ayşe Y", 4), listOf(m["name"], m["visitCount"]))
        assertEquals(true, call("setActiveSalonId", "salonId" to "s2"))
        assertEquals(1, count())
        val path = AppDatabase.getInstance(dart.activity).databaseName // kept from the first test's app
        // The database file sits under files and has been written.
        assertTrue(path, path.endsWith("/files/salonpro.db") && File(path).length() > 0)
    }

    @Test fun getCustomerByPhoneNumberNormalisesTheNumberInTheActiveSalon() {
        assertNull(lookup("05321234567"))
        sync("s2", cust("o", "Other", "05440000000"))
        sync("s1", cust("c1", "Ayşe", "05321234567"), cust("c2", "Elif", "5559876543"), cust("c3", "Kısa", "9012345"))
        assertEquals(MainActivity.contactToMap(Customer("c1", "s1", "Ayşe", "05321234567", "12.03", 1, "₺100")),
            call("getCustomerByPhoneNumber", "phoneNumber" to "+90 (532) 123-45-67"))
        // Country-code, 0090, spaced and bare ten-digit forms all resolve to c1.
        for (n in listOf("905321234567", "0532 123 45 67", "5321234567", "0090 532 123 4567"))
            assertEquals(n, "c1", lookup(n))
        // c2 is stored without a leading 0 and is still found from +90 555 987 65 43.
        assertEquals("c2", lookup("+90 555 987 65 43"))
        // The short number 9012345 is matched as stored rather than losing its 90.
        assertEquals("c3", lookup("9012345"))
        // A number from another salon, unknown or short numbers, and empty, blank or null input
        // all give null.
        for (n in listOf("05440000000", "05329999999", "1234567", "", " ", null)) assertNull(n, lookup(n))
    }

    @Test fun findCustomerBySuffixSearchesTheActiveSalon() {
        sync("s2", cust("o", "Other", "05440000000"))
        sync("s1", cust("c1", "Ayşe", "05321234567"))
        assertEquals("c1", (call("findCustomerBySuffix", "lastDigits" to "4567") as Map<*, *>)["id"])
        // 0000 only ends a number of s2, and 1234 only appears inside c1's number, so neither
        // matches; empty and null digits give null too.
        for (d in listOf("0000", "1234", "", null)) assertNull(d, call("findCustomerBySuffix", "lastDigits" to d))
        assertEquals(true, call("setActiveSalonId", "salonId" to null))
        // A null salon id is stored as an empty string, after which nothing is found or counted.
        assertEquals("", CallerIdSettings.getActiveSalonId(dart.activity))
        assertNull(call("findCustomerBySuffix", "lastDigits" to "4567"))
        assertEquals(0, count())
    }

    @Test fun upsertCustomerInsertsOrReplacesOne() {
        // With no active salon set, an upsert is rejected.
        assertEquals(false, send("upsertCustomer", cust("u0", "Ali", "05301112233")))
        call("setActiveSalonId", "salonId" to "s1")
        assertEquals(true, send("upsertCustomer", cust("u1", "Ali", "05301112233")))
        // A blank salon falls back to the active one, and the visit count "7" is stored as 7.
        assertEquals(true, send("upsertCustomer", cust("u1", "Ali Veli", "05301112233", " ", "7")))
        // The s2 copy does not replace the s1 entry: s1 still counts one customer, named Ali Veli.
        assertEquals(true, send("upsertCustomer", cust("u1", "Ali", "05301112233", "s2")))
        for (c in listOf(cust("u2", null, "05304445566"), cust("u3", "Can", null), cust("u4", "Can", "")))
            assertEquals(false, send("upsertCustomer", c))
        assertEquals(1, count())
        val m = call("getCustomerByPhoneNumber", "phoneNumber" to "05301112233") as Map<*, *>
        assertEquals(listOf("Ali Veli", 7), listOf(m["name"], m["visitCount"]))
    }

    @Test fun deleteCustomerByPhoneRemovesOnlyThatSalonsCustomer() {
        sync("s2", cust("b", "B", "05320000000"))
        sync("s1", cust("a", "A", "05320000000"), cust("c", "C", "05321111111"))
        // A blank salon falls back to the active s1, so only a is removed and b in s2 stays.
        assertEquals(true, call("deleteCustomerByPhone", "phone" to "05320000000", "salonId" to " "))
        call("deleteCustomerByPhone", "phone" to "05321111111", "salonId" to "s2")
        // Deleting from s2 a number that only s1 has, or passing a null phone, removes nothing.
        call("deleteCustomerByPhone", "phone" to null)
        assertEquals(1, count())
        assertEquals("c", lookup("05321111111"))
        call("setActiveSalonId", "salonId" to "s2")
        assertEquals(1, count())
        call("deleteCustomerByPhone", "phone" to "05320000000")
        assertEquals(0, count())
    }

    @Test fun deleteAllCustomersEmptiesEverySalon() {
        sync("s2", cust("b", "B", "05320000000"))
        sync("s1", cust("a", "A", "05320000000"))
        assertEquals(true, call("deleteAllCustomers"))
        assertEquals(0, count())
        call("setActiveSalonId", "salonId" to "s2")
        assertEquals(0, count())
    }

    @Test fun callerIdSwitchIsStored() {
        val ctx = dart.activity
        assertEquals(false, call("setCallerIdEnabled", "enabled" to false))
        assertFalse(CallerIdSettings.isEnabled(ctx))
        // Leaving out enabled switches caller ID on.
        assertEquals(true, call("setCallerIdEnabled"))
        assertTrue(CallerIdSettings.isEnabled(ctx))
        // Stop and start reply with null and turn the stored switch off and on.
        assertNull(call("stopCallerIdService"))
        assertFalse(CallerIdSettings.isEnabled(ctx))
        assertNull(call("startCallerIdService"))
        assertTrue(CallerIdSettings.isEnabled(ctx))
    }
}
