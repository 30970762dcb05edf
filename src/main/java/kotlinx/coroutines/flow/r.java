package kotlinx.coroutines.flow;

public interface r<T> extends b<T> {
}
