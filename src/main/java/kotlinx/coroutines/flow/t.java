package kotlinx.coroutines.flow;

/**
 * Adds no members; any t can be passed wherever b is expected.
 */
public interface t<T> extends r<T> {
}
