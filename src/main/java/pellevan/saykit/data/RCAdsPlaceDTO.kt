package pellevan.saykit.data

/** An ads place of the remote config, known by its place name. */
public data class RCAdsPlaceDTO(
    public val place: String = "",
)
