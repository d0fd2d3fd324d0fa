// Stand-in for Guava's ImmutableList: g is the empty list.
package q3;

import java.util.AbstractList;

public final class w0_2 extends AbstractList<Object> {
    public static final w0_2 g = new w0_2();

    private w0_2() {}

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    @Override
    public int size() {
        return 0;
    }
}
