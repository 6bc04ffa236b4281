package pellevan.saykit.data

/** The runtime section of the remote config; none of its values is read here. */
public class RCRuntimeDTO
