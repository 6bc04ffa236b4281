package pellevan.saykit.data

/** The general settings section of the remote config. */
public data class RCSettingsDTO(
    public var ping_events: String = "",
    public var anr_service_enabled: Int = 0,
    public var anr_service_timeout: Int = 0,
    public var anr_service_type: Int = 0,
)
