package app.contacts2

/** A contact's photo: the thumbnail from the Data row and, when loaded, the full-size image. */
class Photo(val thumbnail: ByteArray?, val fullSize: ByteArray?)
