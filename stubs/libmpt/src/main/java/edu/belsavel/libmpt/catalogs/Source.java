/* Stand-in for the maker's planner library: one candidate source. */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.Objects;

/** A source of a catalog. Equal by id and name. */
public final class Source {

    private final int fId;
    private final String fName;
    private final Coords fPosition;
    private final double fWeight;

    public Source(int id, String name, Coords position, double weight) {
        fId = id;
        fName = Objects.requireNonNull(name);
        fPosition = Objects.requireNonNull(position);
        fWeight = weight;
    }

    public int getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public Coords position() {
        return fPosition;
    }

    public Coords getCoords() {
        return fPosition;
    }

    public double getWeight() {
        return fWeight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Source && ((Source) o).fId == fId && ((Source) o).fName.equals(fName);
    }

    @Override
    public int hashCode() {
        return 31 * fId + fName.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
