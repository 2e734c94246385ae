package model

/** The Android-only contact settings; null means "not given". */
class AndroidData(val favorite: Boolean?, val ringtone: String?, val sendToVoicemail: Boolean?)
