/*
 * Steps through the values from start to end inclusive, moving by step. End must be a value the
 * sequence actually reaches (start plus a whole number of steps), because termination is detected
 * by equality with end.
 */
package util.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int nextValue;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasMore = true;
        // The sequence is empty when step is positive and start > end, or when step is not
        // positive and start < end; for example (1, 0, 1) is empty.
        if (step <= 0 ? start < end : start > end) {
            hasMore = false;
        }
        this.hasMore = hasMore;
        // An empty iterator parks on end with hasMore false, so the first call to nextIntValue
        // throws.
        this.nextValue = !hasMore ? end : start;
    }

    public Object nextInt() {
        return nextIntValue();
    }

    /**
     * Trace for (5, 1, -2): the calls return 5, then 3, then 1. Reaching end clears hasMore, and
     * any further call throws NoSuchElementException.
     */
    public int nextIntValue() {
        int value = nextValue;
        if (value == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
        } else {
            nextValue = step + value;
        }
        return value;
    }

    public void throwUnsupported() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public Object next() {
        return nextInt();
    }

    public void remove() {
        throwUnsupported();
        throw null;
    }
}
