package pellevan.saykit.data

import pellevan.saykit.feature.remote_config.RemoteConfigGameMessage

/** The remote config as JsonManager reads and writes it; a fresh one holds the defaults. */
public class RemoteConfig {
    public var ads_places: List<RCAdsPlaceDTO> = emptyList()
    public var ads_groups: List<RCAdsGroupDTO> = emptyList()
    public var ads_settings: RCAdsSettingsDTO = RCAdsSettingsDTO()
    public var game_messages: List<RemoteConfigGameMessage> = emptyList()
    public var runtime: RCRuntimeDTO = RCRuntimeDTO()
    public var settings: RCSettingsDTO = RCSettingsDTO()
    public var gameSettingsJson: String = "{}"
}
