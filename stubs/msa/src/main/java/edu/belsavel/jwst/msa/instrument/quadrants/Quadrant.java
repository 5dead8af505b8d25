/* Stand-in for the maker's MSA instrument model: the four quadrants. */
package edu.belsavel.jwst.msa.instrument.quadrants;

/** Laid out Q3 Q1 over Q4 Q2; Q3 and Q4 hold dispersion indices 366..730, Q2 and Q4 spatial indices 172..342. */
public enum Quadrant {
    Q1(1, false, true), Q2(2, false, false), Q3(3, true, true), Q4(4, true, false);

    private final int fNumber;
    private final boolean fLeft;
    private final boolean fTop;

    Quadrant(int number, boolean left, boolean top) {
        fNumber = number;
        fLeft = left;
        fTop = top;
    }

    public static Quadrant getQuadrant(int number) {
        for (Quadrant quadrant : values()) {
            if (quadrant.fNumber == number) {
                return quadrant;
            }
        }
        throw new IllegalArgumentException("No quadrant " + number);
    }

    public int getNumber() {
        return fNumber;
    }

    public boolean isLeft() {
        return fLeft;
    }

    public boolean isTop() {
        return fTop;
    }

    /** The number, so "q" + quadrant reads "q1". */
    @Override
    public String toString() {
        return String.valueOf(fNumber);
    }
}
