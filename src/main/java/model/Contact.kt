package model

import app.contacts2.Name
import app.contacts2.Photo

/**
 * A contact as the Flutter side sends it. The row lists hold app.contacts2 rows (Phone, Email...),
 * untyped because they are read from JSON.
 */
class Contact(
    val id: String?,
    val displayName: String?,
    val photo: Photo?,
    val name: Name?,
    val phones: List<Any?>,
    val emails: List<Any?>,
    val addresses: List<Any?>,
    val organizations: List<Any?>,
    val websites: List<Any?>,
    val socialMedias: List<Any?>,
    val events: List<Any?>,
    val relations: List<Any?>,
    val notes: List<Any?>,
    val android: AndroidData?,
    val metadata: Metadata?
)
