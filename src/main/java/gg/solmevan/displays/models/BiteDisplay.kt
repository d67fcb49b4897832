/*
 * Lets code edit transform and label fields on any display kind without knowing its concrete type.
 */
package gg.solmevan.displays.models

import org.joml.Vector3f

/**
 * Transform and appearance properties shared by display entities.
 */
sealed interface BiteDisplay : Clickable {
    var scale: Vector3f
    var yaw: Float
    var pitch: Float
    var nameText: String?
    var glowColor: String?
}
