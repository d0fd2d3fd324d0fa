// Stand-in for the builder's supplier lambda: mode 0 supplies the media source factory it holds.
package d1;

import java.util.function.Supplier;

public final class l_2 implements Supplier<Object> {
    public final Object value;

    public l_2(int mode, Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
