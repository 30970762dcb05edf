package kotlinx.coroutines.flow;

import com.zhuge.StatusResultCallback;
import com.zhuge.TwoArgFunction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Static forwarders only. The overloads differ solely by parameter types, so the argument list
 * picks the single target each call reaches.
 */
public final class d {
    public static final <T> Object a(b<? extends T> receiver, TwoArgFunction<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate, Continuation<? super Unit> continuation) {
        return k.a(receiver, predicate, continuation);
    }

    public static final <T, R> Object a(b<? extends T> receiver, R initial, StatusResultCallback<? super R, ? super T, ? super Continuation<? super R>, ? extends Object> statusResultCallback, Continuation<? super R> continuation) {
        return o.a(receiver, initial, statusResultCallback, continuation);
    }

    /**
     * Unlike the other overloads, this one's continuation completes with a Throwable rather than
     * Unit or a result value.
     */
    public static final <T> Object a(b<? extends T> receiver, c<? super T> collector, Continuation<? super Throwable> continuation) {
        return j.a(receiver, collector, continuation);
    }

    public static final <T> Object a(c<? super T> receiver, kotlinx.coroutines.channels.t<? extends T> channel, Continuation<? super Unit> continuation) {
        return f.a(receiver, channel, continuation);
    }
}
