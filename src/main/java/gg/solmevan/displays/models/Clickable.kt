/*
 * Adds a mutable, nullable click command on top of BiteEntity.
 */
package gg.solmevan.displays.models

sealed interface Clickable : BiteEntity {
    var command: ClickCommand?
}
