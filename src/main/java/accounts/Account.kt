package accounts

/** A contacts account; note the order (type, name), the reverse of android.accounts.Account. */
data class Account(val type: String, val name: String)
