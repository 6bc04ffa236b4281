package pellevan.shared.util

/** The string trimmed, or null when it is blank. */
public fun String.trimOrNullIfBlank(): String? = trim().ifEmpty { null }
