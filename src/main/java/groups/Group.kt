package groups

import accounts.Account

/** A contact group; [memberCount] is null when it was not asked for. */
class Group(val id: String, val title: String, val account: Account?, val memberCount: Int?)
