/*
 * Plain JUnit tests of JsonManager's three entry points: deserialize builds a RemoteConfig from
 * text, populate merges more text into an existing config in place, and serialize writes one back.
 * The tests expect these merge rules: named lists drop old entries whose name reappears and append
 * the new ones, and ads_settings and settings merge field by field. Runtime and game settings are
 * replaced whole. Strings are trimmed and blanks become null. Malformed input throws rather than
 * being skipped.
 */
package pellevan.saykit

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import pellevan.saykit.data.RCAdsSettingsDTO
import pellevan.saykit.data.RCSettingsDTO
import pellevan.saykit.data.RemoteConfig

public class JsonManagerTest {
    /**
     * The fixture carries several conversions. anr_service_enabled is the string "1" but is
     * expected as Int 1. tiktok_id " tt " is expected as "tt". The floor value 2 is read as 2.0.
     * game_settings is kept as raw JSON text.
     */
    private val json = """
        {
          "ads_places": [{"place": "start"}, {"place": "level_end"}],
          "ads_groups": [{"group": "a"}, {"group": "b"}],
          "ads_settings": {"maxsdk_key": "key", "watchdog_rewarded": 5, "maxsdk_rewarded_ids": ["r1", "r2"],
                           "maxsdk_interstitial_floor": [1.5, 2], "tiktok_id": " tt "},
          "game_messages": [{"key": "hello"}, {"key": "bye"}],
          "runtime": {},
          "settings": {"ping_events": "all", "anr_service_enabled": "1"},
          "game_settings": {"lives": 3, "names": ["x"]}
        }
    """

    @Test
    public fun deserializeReadsTheGivenSectionsAndKeepsDefaultsForTheRest() {
        val config = JsonManager.deserializeRemoteConfig(json)

        assertEquals(listOf("start", "level_end"), config.ads_places.map { it.place })
        assertEquals(listOf("a", "b"), config.ads_groups.map { it.group })
        assertEquals(listOf("hello", "bye"), config.game_messages.map { it.key })
        assertEquals(
            RCAdsSettingsDTO(
                maxsdk_key = "key", watchdog_rewarded = 5, maxsdk_rewarded_ids = listOf("r1", "r2"),
                maxsdk_interstitial_floor = listOf(1.5, 2.0), tiktok_id = "tt"
            ),
            config.ads_settings
        )
        assertEquals(RCSettingsDTO(ping_events = "all", anr_service_enabled = 1), config.settings)
        // Compared as parsed trees, so key order and spacing do not matter.
        assertEquals(JsonParser.parseString("""{"lives": 3, "names": ["x"]}"""), JsonParser.parseString(config.gameSettingsJson))

        // Absent sections keep RemoteConfig's defaults, and an absent game_settings leaves "{}".
        val partial = JsonManager.deserializeRemoteConfig("""{"ads_places": [{"place": "start"}]}""")
        assertEquals(emptyList<Any>(), partial.game_messages)
        assertEquals(RCAdsSettingsDTO(), partial.ads_settings)
        assertEquals("{}", partial.gameSettingsJson)
    }

    @Test
    public fun populateReplacesListEntriesWithTheSameNameAndKeepsTheOthers() {
        val config = JsonManager.deserializeRemoteConfig(json)

        JsonManager.populateRemoteConfig(
            config,
            """{"ads_places": [{"place": "start"}, {"place": "shop"}],
                "ads_groups": [{"group": "b"}, {"group": "c"}],
                "game_messages": [{"key": "hello"}, {"key": "new"}]}"""
        )

        // Old places are start and level_end; incoming are start and shop. The old start is
        // dropped, level_end stays first, and both incoming entries follow. The groups (a,b with
        // b,c) and the messages (hello,bye with hello,new) follow the same rule.
        assertEquals(listOf("level_end", "start", "shop"), config.ads_places.map { it.place })
        assertEquals(listOf("a", "b", "c"), config.ads_groups.map { it.group })
        assertEquals(listOf("bye", "hello", "new"), config.game_messages.map { it.key })
    }

    @Test
    public fun populateMergesSettingsFieldByFieldAndReplacesRuntimeAndGameSettings() {
        val config = JsonManager.deserializeRemoteConfig(json)
        // Kept so the test can check that runtime is replaced by a new object even when the
        // incoming section is empty.
        val runtime = config.runtime

        JsonManager.populateRemoteConfig(
            config,
            """{"ads_settings": {"watchdog_rewarded": 7, "tiktok_id": "  ", "tiktok_appId": " app "},
                "settings": {"anr_service_timeout": 30},
                "runtime": {},
                "game_settings": [1, 2]}"""
        )

        assertEquals("key", config.ads_settings.maxsdk_key)
        assertEquals(7, config.ads_settings.watchdog_rewarded)
        // A blank value becomes null rather than keeping "tt"; " app " is trimmed.
        assertNull(config.ads_settings.tiktok_id)
        assertEquals("app", config.ads_settings.tiktok_appId)
        assertEquals(RCSettingsDTO(ping_events = "all", anr_service_enabled = 1, anr_service_timeout = 30), config.settings)
        assertNotSame(runtime, config.runtime)
        // game_settings need not be an object; the array is stored as compact text.
        assertEquals("[1,2]", config.gameSettingsJson)

        // An explicit null clears the field, whereas an absent key keeps the old value.
        JsonManager.populateRemoteConfig(config, """{"ads_settings": {"tiktok_appId": null}}""")
        assertNull(config.ads_settings.tiktok_appId)
    }

    @Test
    public fun populateThrowsOnANonObjectRootOrTextInANumberField() {
        assertThrows(IllegalStateException::class.java) { JsonManager.populateRemoteConfig(RemoteConfig(), "[]") }
        assertThrows(NumberFormatException::class.java) {
            JsonManager.populateRemoteConfig(RemoteConfig(), """{"settings": {"anr_service_type": "often"}}""")
        }
    }

    @Test
    public fun serializedConfigReadsBackTheSame() {
        val config = JsonManager.deserializeRemoteConfig(json)

        val text = JsonManager.serializeRemoteConfig(config)
        val back = JsonManager.deserializeRemoteConfig(text)

        // The stored text is written back as a nested object under game_settings, not as a quoted
        // string.
        assertEquals(3, JsonParser.parseString(text).asJsonObject["game_settings"].asJsonObject["lives"].asInt)
        assertEquals(config.ads_places, back.ads_places)
        assertEquals(config.ads_groups, back.ads_groups)
        assertEquals(config.ads_settings, back.ads_settings)
        assertEquals(config.game_messages, back.game_messages)
        assertEquals(config.settings, back.settings)
        assertEquals(config.gameSettingsJson, back.gameSettingsJson)
        // Serializing the re-read config gives identical text, so the output is stable for equal
        // content.
        assertEquals(text, JsonManager.serializeRemoteConfig(back))
    }
}
