/*
 * Turns user-typed color strings into Bukkit colors. A name is lowercased, mapped through the
 * alias table to one of sixteen legacy chat names, and yields either its ChatColor for team
 * glowing or its representative RGB, while anything that is not a name falls back to hex parsing.
 * GLOW_COLORS lists the canonical names in table order, because a LinkedHashMap keeps insertion
 * order.
 */
package gg.solmevan.displays.util

import org.bukkit.ChatColor
import org.bukkit.Color

/**
 * Color helpers: named legacy chat colors (with aliases) and hex parsing.
 */
object Colors {

  /** Named -> ChatColor + rough RGB, for parsing any user-supplied name. */
  private val NAMED_CHAT: LinkedHashMap<String, Pair<ChatColor, Int>> = linkedMapOf(
    "black" to (ChatColor.BLACK to 0x000000),
    "dark_blue" to (ChatColor.DARK_BLUE to 0x0000AA),
    "dark_green" to (ChatColor.DARK_GREEN to 0x00AA00),
    "dark_aqua" to (ChatColor.DARK_AQUA to 0x00AAAA),
    "dark_red" to (ChatColor.DARK_RED to 0xAA0000),
    "dark_purple" to (ChatColor.DARK_PURPLE to 0xAA00AA),
    "gold" to (ChatColor.GOLD to 0xFFAA00),
    "gray" to (ChatColor.GRAY to 0xAAAAAA),
    "dark_gray" to (ChatColor.DARK_GRAY to 0x555555),
    "blue" to (ChatColor.BLUE to 0x5555FF),
    "green" to (ChatColor.GREEN to 0x55FF55),
    "aqua" to (ChatColor.AQUA to 0x55FFFF),
    "red" to (ChatColor.RED to 0xFF5555),
    "light_purple" to (ChatColor.LIGHT_PURPLE to 0xFF55FF),
    "yellow" to (ChatColor.YELLOW to 0xFFFF55),
    "white" to (ChatColor.WHITE to 0xFFFFFF),
  )

  /** Friendly aliases -> canonical NAMED_CHAT key. */
  private val ALIASES = mapOf(
    "grey" to "gray",
    "dark_grey" to "dark_gray",
    "purple" to "light_purple",
    "pink" to "light_purple",
    "magenta" to "light_purple",
    "orange" to "gold",
    "lime" to "green",
  )

  /** The canonical color names usable for glowing, in palette order. */
  val GLOW_COLORS: List<String> = NAMED_CHAT.keys.toList()

  /**
   * If the input is a hex color (`RRGGBB` or `AARRGGBB`, with or without a leading `#`), return
   * a Bukkit [Color], else null.
   */
  fun parseHex(hex: String): Color? {
    val clean = hex.removePrefix("#")
    return try {
      when (clean.length) {
        6 -> Color.fromRGB(clean.toInt(16))
        // An 8-digit value such as FF000000 is larger than Int.MAX_VALUE, so it is parsed as a
        // Long and then truncated to its low 32 bits, which keeps the ARGB bit pattern.
        8 -> Color.fromARGB(clean.toLong(16).toInt())
        else -> null
      }
    } catch (e: IllegalArgumentException) {
      // Non-hex characters, for example "zzzzzz", and a sign that Color.fromRGB refuses, for
      // example "-12345", end up here and give null.
      null
    }
  }

  /**
   * Parse a user-supplied color string into a [Color] -- a named color (legacy name or alias) or
   * a hex code. Returns null on unparseable input.
   */
  fun parse(input: String): Color? {
    // Named colors (NAMED_CHAT covers the legacy names + aliases, returns a representative RGB).
    named(input)?.let { (_, rgb) -> Color.fromRGB(rgb)?.let { return it } }

    // This is only reached when the name lookup misses.
    return parseHex(input)
  }


  /** Resolve a name to a [ChatColor] for team glowing. Returns null if unknown. */
  fun teamColor(color: String): ChatColor? = named(color)?.first

  private fun named(input: String): Pair<ChatColor, Int>? {
    // Lowercasing makes lookups case-insensitive, so "Dark_Red" matches "dark_red". Whitespace is
    // not trimmed.
    val name = input.lowercase()
    // Aliases resolve one level only, so "grey" becomes "gray". An unknown name passes through
    // unchanged, misses NAMED_CHAT and gives null.
    val canon = ALIASES[name] ?: name
    return NAMED_CHAT[canon]
  }
}
