/*
 * Closed range of ints first..last with step 1. Every empty range equals every other empty range
 * and hashes to -1, which keeps equals and hashCode consistent.
 */
package util.range;

public final class IntRange extends IntProgression {
    /**
     * 1..0 is empty because first > last.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int end) {
        super(start, end, 1);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        // Any two empty ranges are equal whatever their bounds, so 5..2 equals 1..0.
        if (isEmpty() && ((IntRange) obj).isEmpty()) {
            return true;
        }
        IntRange range = (IntRange) obj;
        if (first != range.first) {
            return false;
        }
        if (last != range.last) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 1..3 hashes to 1*31 + 3 = 34.
        return (first * 31) + last;
    }

    public boolean isEmpty() {
        return first > last;
    }

    public String toString() {
        return first + ".." + last;
    }
}
