package pellevan.bridge.unity

/** The game's activity, as a Unity project subclasses the bridge. */
public class GameActivity : SayKitBridgeActivity()
