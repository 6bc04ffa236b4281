package pellevan.saykit.feature.remote_config

/** A game message of the remote config, known by its key. */
public data class RemoteConfigGameMessage(
    public val key: String = "",
)
