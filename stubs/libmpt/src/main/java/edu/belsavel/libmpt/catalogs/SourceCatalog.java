/* Stand-in for the maker's planner library: a catalog or a candidate list within one. */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A named set of candidates; one with a parent is a candidate list drawn from that parent. */
public final class SourceCatalog {

    private final String fName;
    private final SourceCatalog fParent;
    private final Set<Source> fCandidates;

    public SourceCatalog(String name, SourceCatalog parent, Collection<? extends Source> candidates) {
        fName = name;
        fParent = parent;
        fCandidates = Collections.unmodifiableSet(new LinkedHashSet<>(candidates));
    }

    public String getName() {
        return fName;
    }

    public SourceCatalog getCatalog() {
        return fParent == null ? this : fParent.getCatalog();
    }

    public Set<Source> getCandidates() {
        return fCandidates;
    }

    /** Mean position of the candidates (mean of their unit vectors), null when there are none. */
    public Coords getCenter() {
        if (fCandidates.isEmpty()) {
            return null;
        }
        double x = 0, y = 0, z = 0;
        for (Source source : fCandidates) {
            double ra = Math.toRadians(source.position().getRaDegrees());
            double dec = Math.toRadians(source.position().getDecDegrees());
            x += Math.cos(dec) * Math.cos(ra);
            y += Math.cos(dec) * Math.sin(ra);
            z += Math.sin(dec);
        }
        double ra = Math.toDegrees(Math.atan2(y, x));
        return Coords.degrees(ra < 0 ? ra + 360.0 : ra, Math.toDegrees(Math.atan2(z, Math.hypot(x, y))));
    }

    @Override
    public String toString() {
        return fName;
    }
}
