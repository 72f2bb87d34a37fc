/*
 * Translates an internal event name to its engine name by index, using two parallel arrays.
 */
package measurement;

/** Internal event names and the names the EES engine uses for them. */
public final class ParameterUtils {
    /**
     * Paired by index with toNames, so both arrays must keep the same length and order.
     */
    public static final String[] fromNames = {"_cmp", "_s", "_e"};
    public static final String[] toNames = {"campaign_details", "session_start", "user_engagement"};

    // The name at the same index in to, or null when from lacks the name.
    public static String mapName(String name, String[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(name)) {
                return to[i];
            }
        }
        return null;
    }
}
