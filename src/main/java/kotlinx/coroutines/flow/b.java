package kotlinx.coroutines.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The Continuation parameter and Object return follow the Kotlin suspend convention: the call
 * returns its result or a suspension marker.
 */
public interface b<T> {
    Object a(c<? super T> collector, Continuation<? super Unit> continuation);
}
