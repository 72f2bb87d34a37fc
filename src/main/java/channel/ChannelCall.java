/*
 * Holds one channel call. argument reads a name from the arguments, which must be a Map whenever
 * they are non-null; any other type makes the cast throw ClassCastException.
 */
package channel;

import java.util.Map;

/**
 * A method call that arrives over a plugin channel: the method's name and its arguments.
 */
public class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument from the argument map, or null when it is absent.
     */
    public Object argument(String name) {
        return arguments == null ? null : ((Map) arguments).get(name);
    }
}
