package model

import accounts.Account

/** Contact-level metadata: which properties were read, and the contact's accounts. */
class Metadata(val properties: Set<String>, val accounts: List<Account>)
