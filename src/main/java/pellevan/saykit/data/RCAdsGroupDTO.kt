package pellevan.saykit.data

/** An ads group of the remote config, known by its group name. */
public data class RCAdsGroupDTO(
    public val group: String = "",
)
