package app.customers

/** One salon customer, cached from Firestore; id is the Firestore document id ("" when unknown). */
data class Customer(
    @JvmField val id: String,
    @JvmField val salonId: String,
    @JvmField val name: String?,
    @JvmField val phone: String,
    @JvmField val lastVisitLabel: String?,
    @JvmField val visitCount: Int,
    @JvmField val totalSpentLabel: String?
)
