/* Stand-in for the maker's planner library: the sky rectangle the planner searches. */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.model.TangentPlane;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A tangent-plane rectangle about its centre, width along RA and height along Dec in arcseconds; the grid is centred. */
public final class SearchArea {

    private final Coords fCenter;
    private final double fWidth;
    private final double fHeight;

    public SearchArea(Coords center, double width, double height) {
        fCenter = center;
        fWidth = Math.max(0.0, width);
        fHeight = Math.max(0.0, height);
    }

    public double getWidth() {
        return fWidth;
    }

    public double getHeight() {
        return fHeight;
    }

    /** Grid points along RA: width / step + 1, at least 1 (also for a step that is not positive). */
    public int getXSteps(double step) {
        return steps(fWidth, step);
    }

    public int getYSteps(double step) {
        return steps(fHeight, step);
    }

    private static int steps(double length, double step) {
        if (!(step > 0.0) || Double.isInfinite(step)) {
            return 1;
        }
        return (int) Math.min(100_000, Math.floor(length / step + 1e-9) + 1);
    }

    /** The four corners: north-east, north-west, south-west, south-east. */
    public List<Coords> getCorners() {
        return List.of(TangentPlane.deproject(fCenter, fWidth / 2, fHeight / 2),
                TangentPlane.deproject(fCenter, -fWidth / 2, fHeight / 2),
                TangentPlane.deproject(fCenter, -fWidth / 2, -fHeight / 2),
                TangentPlane.deproject(fCenter, fWidth / 2, -fHeight / 2));
    }

    /** The grid points, nearest the centre first; past maxPointings only every k-th point per axis from the centre is kept. */
    public List<Coords> getPointings(double step, int maxPointings) {
        int nx = getXSteps(step);
        int ny = getYSteps(step);
        int stride = 1;
        while ((long) thinned(nx, stride) * thinned(ny, stride) > Math.max(1, maxPointings)) {
            stride++;
        }
        List<double[]> offsets = new ArrayList<>();
        for (int j = 0; j < ny; j++) {
            for (int i = 0; i < nx; i++) {
                if (kept(i, nx, stride) && kept(j, ny, stride)) {
                    offsets.add(new double[]{nx > 1 ? (i - (nx - 1) / 2.0) * step : 0.0, ny > 1 ? (j - (ny - 1) / 2.0) * step : 0.0});
                }
            }
        }
        offsets.sort(Comparator.comparingDouble(o -> Math.hypot(o[0], o[1])));
        List<Coords> pointings = new ArrayList<>();
        for (double[] offset : offsets) {
            pointings.add(TangentPlane.deproject(fCenter, offset[0], offset[1]));
        }
        return pointings;
    }

    private static int rank(int i, int count) {
        return (int) Math.floor(Math.abs(i - (count - 1) / 2.0));
    }

    private static boolean kept(int i, int count, int stride) {
        return rank(i, count) % stride == 0;
    }

    private static int thinned(int count, int stride) {
        int half = count / 2;
        return count % 2 == 1 ? 2 * (half / stride) + 1 : 2 * ((half - 1) / stride + 1);
    }
}
