/*
 * Reads the plugin's configuration section once and turns it into an immutable settings object
 * that the rest of the plugin queries. Feature switches become an enum set, and the background
 * colour falls back to a fixed colour with a logged warning when it cannot be parsed. Numeric
 * values are clamped into fixed ranges, and autosave minutes are converted to ticks.
 */
package gg.solmevan.displays.config

import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.util.Colors
import java.util.EnumSet
import java.util.logging.Logger
import org.bukkit.Color
import org.bukkit.configuration.ConfigurationSection

/**
 * Parsed view of the plugin settings. Everything here is resolved once when
 * the settings are loaded and never changed afterwards.
 */
class Settings private constructor(
    private val features: Set<BiteType>,
    val selectionRange: Double,
    val clickCooldown: Long,
    val defaultTextBackground: Color,
    val defaultTextBillboard: Boolean,
    val bouncePeriod: Long,
    val bounceHeight: Float,
    val displayViewRange: Float,
    val autosaveTicks: Long,
) {
    /** Whether the named feature is enabled (all default to on). */
    fun isEnabled(feature: BiteType): Boolean = feature in features

    companion object {
        /**
         * Black at alpha 64 of 255, used only when the configured background text does not parse.
         */
        private val DEFAULT_BACKGROUND = Color.fromARGB(64, 0, 0, 0)

        /** Parse the settings, clamping ranges and warning on an unknown background colour. */
        fun load(config: ConfigurationSection, logger: Logger): Settings {
            // Each feature is read from `features.<key>`, and a missing key counts as enabled, so
            // only explicit `false` entries drop a feature from the set.
            val features = EnumSet.noneOf(BiteType::class.java)
            BiteType.entries.filterTo(features) {
                config.getBoolean("features.${it.key}", true)
            }

            // The non-null assertion relies on the supplied default being returned when the key is
            // absent.
            val backgroundRaw = config.getString("text.default-background", "#40000000")!!
            // An unparseable value is logged but does not stop loading; the fallback colour is
            // used instead.
            val defaultTextBackground = Colors.parseHex(backgroundRaw) ?: run {
                logger.warning("Unknown color '$backgroundRaw' in text.default-background. Use #RRGGBB or #AARRGGBB.")
                DEFAULT_BACKGROUND
            }

            // Out-of-range values are clamped silently rather than rejected: a range of 100
            // becomes 64, and a bounce period of 3 becomes 8. Autosave is given in minutes and
            // stored in ticks, so 5.0 gives 5 × 60 × 20 = 6000. A negative cooldown or autosave
            // becomes 0.
            return Settings(
                features = features,
                selectionRange = config.getDouble("selection.range", 5.0).coerceIn(1.0, 64.0),
                clickCooldown = config.getLong("clicks.cooldown", 0).coerceAtLeast(0),
                defaultTextBackground = defaultTextBackground,
                defaultTextBillboard = config.getBoolean("text.default-billboard", true),
                bouncePeriod = config.getLong("animations.bounce.period", 160).coerceAtLeast(8),
                bounceHeight = config.getDouble("animations.bounce.height", 0.12).toFloat(),
                displayViewRange = config.getDouble("displays.view-range", 1.0).coerceIn(0.1, 10.0).toFloat(),
                autosaveTicks = (config.getDouble("storage.autosave", 5.0).coerceAtLeast(0.0) * 60 * 20).toLong(),
            )
        }
    }
}
