package kotlinx.coroutines.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

final class u implements c<Object> {
    private final Throwable a;

    public u(Throwable exception) {
        this.a = exception;
    }

    /**
     * Ignores the value and always fails with the exception given at construction.
     */
    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        throw sneakyThrow(this.a);
    }

    // Rethrows any Throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
