package gg.solmevan.displays.platform

/**
 * A skin, expressed as the two halves of the textures profile property:
 *
 *  - [value] is the encoded textures blob.
 *  - [signature] is the signature of that value, if any.
 */
data class Skin(val value: String, val signature: String?)
