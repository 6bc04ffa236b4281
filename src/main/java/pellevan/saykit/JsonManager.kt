/*
 * Reads and writes the remote config as JSON with Gson. populateRemoteConfig merges a document
 * into an existing RemoteConfig, and only the top-level keys present in the JSON touch their
 * section, so a partial document leaves the rest as it was. List sections are merged by their key
 * field, the two settings objects are updated field by field through the private populate
 * extensions, runtime is replaced whole and game_settings is kept as raw JSON text. Applying
 * several documents in turn layers them, with later ones winning, and serializeRemoteConfig writes
 * all seven sections back into one object.
 */
package pellevan.saykit

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import pellevan.saykit.data.RCAdsGroupDTO
import pellevan.saykit.data.RCAdsPlaceDTO
import pellevan.saykit.data.RCAdsSettingsDTO
import pellevan.saykit.data.RCRuntimeDTO
import pellevan.saykit.data.RCSettingsDTO
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.feature.remote_config.RemoteConfigGameMessage
import pellevan.saykit.unity.JsonUtility
import pellevan.shared.util.trimOrNullIfBlank

public object JsonManager {
    // Utility functions
    private inline fun JsonObject.getAsNullableString(key: String) =
        this[key].takeUnless { it.isJsonNull }?.asString?.trimOrNullIfBlank()

    /////////////////////////////////////////////////////////////////////////////
    // RemoteConfig
    /////////////////////////////////////////////////////////////////////////////
    @Suppress("unused")
    public fun deserializeRemoteConfig(json: String): RemoteConfig {
        // Starting from a fresh RemoteConfig means any section missing from the JSON keeps that
        // constructor's defaults.
        val out = RemoteConfig()
        populateRemoteConfig(out, json)
        return out
    }

    public fun populateRemoteConfig(out: RemoteConfig, json: String) {
        // asJsonObject throws when the top-level JSON is not an object, so such a document fails
        // before any section is changed.
        val value = JsonParser.parseString(json).asJsonObject
        if (value.has("ads_places")) {
            // Entries from the new config replace existing ones with the same place
            val merged = out.ads_places.toMutableList()
            // Example: existing places A1 and B1 with incoming B2 and C2 removes B1, leaving A1,
            // then appends to give A1, B2, C2. Replaced entries move to the end in incoming order,
            // and two incoming entries with the same place are both kept.
            val incoming = JsonUtility.fromJsonElement<List<RCAdsPlaceDTO>>(value["ads_places"])
            for (place in incoming) {
                // removeAll scans the whole merged list for each incoming entry, so every older
                // entry sharing the place is dropped, not just the first.
                merged.removeAll { existing -> existing.place == place.place }
            }
            merged.addAll(incoming)
            out.ads_places = merged
        }
        if (value.has("ads_groups")) {
            val merged = out.ads_groups.toMutableList()
            // Same merge as ads_places, matched on the group field.
            val incoming = JsonUtility.fromJsonElement<List<RCAdsGroupDTO>>(value["ads_groups"])
            for (group in incoming) {
                merged.removeAll { existing -> existing.group == group.group }
            }
            merged.addAll(incoming)
            out.ads_groups = merged
        }
        if (value.has("ads_settings")) {
            // Nested settings are updated in place, so keys missing from this object keep their
            // earlier values.
            out.ads_settings.populate(value["ads_settings"].asJsonObject)
        }
        if (value.has("game_messages")) {
            val merged = out.game_messages.toMutableList()
            // Same merge again, matched on the message key.
            val incoming = JsonUtility.fromJsonElement<List<RemoteConfigGameMessage>>(value["game_messages"])
            for (message in incoming) {
                merged.removeAll { existing -> existing.key == message.key }
            }
            merged.addAll(incoming)
            out.game_messages = merged
        }
        if (value.has("runtime")) {
            // Unlike the sections above, runtime is not merged: the decoded object replaces the
            // old one entirely.
            out.runtime = JsonUtility.fromJsonElement<RCRuntimeDTO>(value["runtime"])
        }
        if (value.has("settings")) {
            out.settings.populate(value["settings"].asJsonObject)
        }
        if (value.has("game_settings")) {
            // Stored as compact JSON text rather than decoded into a type; serializeRemoteConfig
            // parses it back.
            out.gameSettingsJson = value["game_settings"].toString()
        }
    }

    @Suppress("unused")
    public fun serializeRemoteConfig(config: RemoteConfig): String {
        // Every section is written whether or not it was ever populated, so the output always
        // carries all seven keys.
        val out = JsonObject()
        // Each anonymous TypeToken subclass keeps the generic element type, which erasure would
        // otherwise hide from Gson when writing the lists.
        out.add("ads_places", JsonUtility.serializeJsonElement(config.ads_places, object : TypeToken<List<RCAdsPlaceDTO>>() {}.type))
        out.add("ads_groups", JsonUtility.serializeJsonElement(config.ads_groups, object : TypeToken<List<RCAdsGroupDTO>>() {}.type))
        out.add("ads_settings", JsonUtility.serializeJsonElement(config.ads_settings, object : TypeToken<RCAdsSettingsDTO>() {}.type))
        out.add("game_messages", JsonUtility.serializeJsonElement(config.game_messages, object : TypeToken<List<RemoteConfigGameMessage>>() {}.type))
        out.add("runtime", JsonUtility.serializeJsonElement(config.runtime, object : TypeToken<RCRuntimeDTO>() {}.type))
        out.add("settings", JsonUtility.serializeJsonElement(config.settings, object : TypeToken<RCSettingsDTO>() {}.type))
        // Parsed back into a tree so the game settings are embedded as JSON rather than as a
        // quoted string; text that is not valid JSON makes this throw.
        out.add("game_settings", JsonParser.parseString(config.gameSettingsJson))
        return out.toString()
    }

    /////////////////////////////////////////////////////////////////////////////
    // RCSettings
    /////////////////////////////////////////////////////////////////////////////
    private fun RCSettingsDTO.populate(value: JsonObject) {
        // Each field changes only when its key is present. asString and asInt throw on a JSON null
        // or an object, so such values fail instead of clearing the field.
        if (value.has("ping_events")) {
            ping_events = value["ping_events"].asString
        }
        if (value.has("anr_service_enabled")) {
            anr_service_enabled = value["anr_service_enabled"].asInt
        }
        if (value.has("anr_service_timeout")) {
            anr_service_timeout = value["anr_service_timeout"].asInt
        }
        if (value.has("anr_service_type")) {
            anr_service_type = value["anr_service_type"].asInt
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    // RCAdsSettings
    /////////////////////////////////////////////////////////////////////////////
    private fun RCAdsSettingsDTO.populate(value: JsonObject) {
        // Same key-by-key update as the RCSettingsDTO version, covering the ads settings; flags
        // and counts are read as ints, placement names and ids as strings.
        if (value.has("banner_placement")) {
            banner_placement = value["banner_placement"].asString
        }
        if (value.has("interstitial_placement")) {
            interstitial_placement = value["interstitial_placement"].asString
        }
        if (value.has("rewarded_placement")) {
            rewarded_placement = value["rewarded_placement"].asString
        }
        if (value.has("bidding_interstitial_placement")) {
            bidding_interstitial_placement = value["bidding_interstitial_placement"].asString
        }
        if (value.has("bidding_rewarded_placement")) {
            bidding_rewarded_placement = value["bidding_rewarded_placement"].asString
        }
        if (value.has("watchdog_interstitial")) {
            watchdog_interstitial = value["watchdog_interstitial"].asInt
        }
        if (value.has("watchdog_rewarded")) {
            watchdog_rewarded = value["watchdog_rewarded"].asInt
        }
        if (value.has("banner_disabled")) {
            banner_disabled = value["banner_disabled"].asInt
        }
        if (value.has("banner_bg_color")) {
            banner_bg_color = value["banner_bg_color"].asString
        }
        if (value.has("banner_bg_padding")) {
            banner_bg_padding = value["banner_bg_padding"].asInt
        }
        // This ping_events belongs to the ads settings and is independent of the one in
        // RCSettingsDTO; each is set only from its own section.
        if (value.has("ping_events")) {
            ping_events = value["ping_events"].asString
        }
        if (value.has("bidding_enabled")) {
            bidding_enabled = value["bidding_enabled"].asInt
        }
        if (value.has("bidding_fb_enabled")) {
            bidding_fb_enabled = value["bidding_fb_enabled"].asInt
        }
        if (value.has("bidding_fb_app")) {
            bidding_fb_app = value["bidding_fb_app"].asString
        }
        if (value.has("bidding_fb_interstitial")) {
            bidding_fb_interstitial = value["bidding_fb_interstitial"].asString
        }
        if (value.has("bidding_fb_rewarded")) {
            bidding_fb_rewarded = value["bidding_fb_rewarded"].asString
        }
        if (value.has("bidding_al_enabled")) {
            bidding_al_enabled = value["bidding_al_enabled"].asInt
        }
        if (value.has("bidding_sp_enabled")) {
            bidding_sp_enabled = value["bidding_sp_enabled"].asInt
        }
        if (value.has("track_waterfall")) {
            track_waterfall = value["track_waterfall"].asInt
        }
        if (value.has("saymed_enabled")) {
            saymed_enabled = value["saymed_enabled"].asInt
        }
        if (value.has("saymed_banner_id")) {
            saymed_banner_id = value["saymed_banner_id"].asString
        }
        if (value.has("saymed_interstitial_id")) {
            saymed_interstitial_id = value["saymed_interstitial_id"].asString
        }
        if (value.has("saymed_rewarded_id")) {
            saymed_rewarded_id = value["saymed_rewarded_id"].asString
        }
        if (value.has("maxsdk_enabled")) {
            maxsdk_enabled = value["maxsdk_enabled"].asInt
        }
        if (value.has("maxsdk_key")) {
            maxsdk_key = value["maxsdk_key"].asString
        }
        if (value.has("maxsdk_banner_id")) {
            maxsdk_banner_id = value["maxsdk_banner_id"].asString
        }
        if (value.has("maxsdk_native_id")) {
            maxsdk_native_id = value["maxsdk_native_id"].asString
        }
        if (value.has("maxsdk_interstitial_id")) {
            maxsdk_interstitial_id = value["maxsdk_interstitial_id"].asString
        }
        if (value.has("maxsdk_interstitial_ids")) {
            // List-valued fields are decoded through JsonUtility, with the type parameter inferred
            // from the property being assigned, and replace the old value whole.
            maxsdk_interstitial_ids = JsonUtility.fromJsonElement(value["maxsdk_interstitial_ids"])
        }
        if (value.has("maxsdk_rewarded_id")) {
            maxsdk_rewarded_id = value["maxsdk_rewarded_id"].asString
        }
        if (value.has("maxsdk_rewarded_ids")) {
            maxsdk_rewarded_ids = JsonUtility.fromJsonElement(value["maxsdk_rewarded_ids"])
        }
        if (value.has("disabled_networks")) {
            disabled_networks = value["disabled_networks"].asString
        }
        if (value.has("amazon_aps_enabled")) {
            amazon_aps_enabled = value["amazon_aps_enabled"].asInt
        }
        if (value.has("amazon_aps_app_id")) {
            amazon_aps_app_id = value["amazon_aps_app_id"].asString
        }
        if (value.has("amazon_aps_banner_slot_id")) {
            amazon_aps_banner_slot_id = value["amazon_aps_banner_slot_id"].asString
        }
        if (value.has("amazon_aps_banner_leader_slot_id")) {
            amazon_aps_banner_leader_slot_id = value["amazon_aps_banner_leader_slot_id"].asString
        }
        if (value.has("amazon_aps_inter_slot_id")) {
            amazon_aps_inter_slot_id = value["amazon_aps_inter_slot_id"].asString
        }
        if (value.has("amazon_aps_rewarded_slot_id")) {
            amazon_aps_rewarded_slot_id = value["amazon_aps_rewarded_slot_id"].asString
        }
        // From here the timing and count settings are plain ints copied as given; no range is
        // checked, so zero or negative values pass through unchanged.
        if (value.has("interstitial_timeout")) {
            interstitial_timeout = value["interstitial_timeout"].asInt
        }
        if (value.has("interstitial_timeout_hidden")) {
            interstitial_timeout_hidden = value["interstitial_timeout_hidden"].asInt
        }
        if (value.has("interstitial_noads_hidden")) {
            interstitial_noads_hidden = value["interstitial_noads_hidden"].asInt
        }
        if (value.has("interstitial_autoshow_disabled")) {
            interstitial_autoshow_disabled = value["interstitial_autoshow_disabled"].asInt
        }
        if (value.has("banner_attempts")) {
            banner_attempts = value["banner_attempts"].asInt
        }
        if (value.has("banner_refresh_timeout")) {
            banner_refresh_timeout = value["banner_refresh_timeout"].asInt
        }
        if (value.has("native_attempts")) {
            native_attempts = value["native_attempts"].asInt
        }
        if (value.has("native_refresh_timeout")) {
            native_refresh_timeout = value["native_refresh_timeout"].asInt
        }
        if (value.has("smart_interstitial_delay")) {
            smart_interstitial_delay = value["smart_interstitial_delay"].asInt
        }
        if (value.has("smart_interstitial_max_sessions")) {
            smart_interstitial_max_sessions = value["smart_interstitial_max_sessions"].asInt
        }
        if (value.has("native_max_cost")) {
            native_max_cost = value["native_max_cost"].asInt
        }
        if (value.has("native_refresh_min_timeout")) {
            native_refresh_min_timeout = value["native_refresh_min_timeout"].asInt
        }
        if (value.has("interstitial_reward_enabled")) {
            interstitial_reward_enabled = value["interstitial_reward_enabled"].asInt
        }
        if (value.has("interstitial_reward_times")) {
            interstitial_reward_times = value["interstitial_reward_times"].asInt
        }
        if (value.has("maxsdk_interstitial_floor")) {
            // Floor settings go through JsonUtility like the id lists above, replacing any earlier
            // value rather than merging with it.
            maxsdk_interstitial_floor = JsonUtility.fromJsonElement(value["maxsdk_interstitial_floor"])
        }
        if (value.has("maxsdk_rewarded_floor")) {
            maxsdk_rewarded_floor = JsonUtility.fromJsonElement(value["maxsdk_rewarded_floor"])
        }
        if (value.has("maxsdk_interstitial_floor_extra")) {
            maxsdk_interstitial_floor_extra = JsonUtility.fromJsonElement(value["maxsdk_interstitial_floor_extra"])
        }
        if (value.has("maxsdk_rewarded_floor_extra")) {
            maxsdk_rewarded_floor_extra = JsonUtility.fromJsonElement(value["maxsdk_rewarded_floor_extra"])
        }
        if (value.has("tiktok_id")) {
            // Unlike the other string fields, these two pass through trimOrNullIfBlank and can
            // therefore become null, as they do for a JSON null.
            tiktok_id = value.getAsNullableString("tiktok_id")
        }
        if (value.has("tiktok_appId")) {
            tiktok_appId = value.getAsNullableString("tiktok_appId")
        }
    }
}
