package kotlinx.coroutines.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Same suspend convention as b; emit completes with Unit.
 */
public interface c<T> {
    Object emit(T value, Continuation<? super Unit> continuation);
}
