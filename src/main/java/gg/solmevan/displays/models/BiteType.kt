/*
 * Names each display kind and gives it a lowercase string key.
 */
package gg.solmevan.displays.models

enum class BiteType(val key: String) {
    NPC("npc"),
    ITEM("item"),
    BLOCK("block"),
    TEXT("text"),
}
