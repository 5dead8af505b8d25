/*
 * Draws sources on an SVG document as small shapes inside groups placed under fShiftGroup, with
 * subclasses supplying and building those groups through the abstract methods. A source element
 * counts as selected when it has its own style attribute, which overrides the group's fill with
 * magenta; without it the element takes the group's colour. Clicks either change the selected
 * targets of the shared MptUIContext or, with no context, toggle the style directly, and
 * selectSourcesFromContext mirrors the context's selection back into the document. scaleSources
 * divides marker sizes by the current zoom so markers keep a fixed size on screen.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.view.SvgDocPanel;

import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public abstract class AbstractShutterViewPanel extends SvgDocPanel {

    private final static String STROKE_STYLE = "stroke:none;";

    private final static String SOURCE_SELECTED_STYLE = STROKE_STYLE + "fill:magenta";
    private final static double SOURCE_RADIUS = 4;

    /**
     * User-data key under which each source group stores its SvgShape, so scaleSources can rescale
     * the group's children.
     */
    private final static String SOURCE_SVG_SHAPE_KEY = "svg_shape";

    private final static String COLOR_PRIMARY_SOURCE = "rgb(34,139,34)"; //Forest Green
    private final static String COLOR_FILLER_SOURCE = "rgb(56,149,211)"; // Capri
    private final static String COLOR_CONTAMINANT_SOURCE = "rgb(0,0,0)"; // Black

    static final MsaFramePoint sAvgShutterSize = new MsaFramePoint(1.0 / MsaDimensions.getMaxRowsPerQuadrant(),
            1.0 / MsaDimensions.getMaxColumnsPerQuadrant());

    final private CosiObject<MptUIContext> fContext = new CosiObject<>();

    /**
     * Lets the click handler map an element id back to Source objects; every source whose name
     * equals the id matches.
     */
    Set<? extends Source> fDisplaySources = new HashSet<>();

    /**
     * Parent of all source groups; it must exist before appendSourceGroups or deleteSourceGroups
     * runs.
     */
    Element fShiftGroup;

    AbstractShutterViewPanel(MptUIContext context) {
        this.fContext.set(context);
        fSaveButton.setVisible(false);
        Cosi.completeInitialization(this, AbstractShutterViewPanel.class);
    }

    MptUIContext getContext() {
        return fContext.get();
    }

    void setContext(MptUIContext context) {
        fContext.set(context);
    }

    abstract void createShiftGroup();

    abstract void appendGroups();

    abstract void createSourceGroups();

    abstract List<Element> getSourceGroups();

    /**
     * An empty id leaves the group without an id attribute.
     */
    Element createGroup(String id) {
        Element ret = svgDoc.createElementNS("http://www.w3.org/2000/svg", "g");
        if (!id.isEmpty()) {
            ret.setAttribute("id", id);
        }
        return ret;
    }

    /**
     * Listeners sit on the group, so events from child source elements reach them through
     * bubbling, with the child as the event target.
     */
    Element createSourceGroup(String id, SvgSourceStyle style) {
        Element ret = createGroup(id);
        ret.setAttribute("style", style.getStyle());
        ret.setUserData(SOURCE_SVG_SHAPE_KEY, style.getShape(), null);
        ((EventTarget) ret).addEventListener("mouseover", this::handleMouseoverForSources, false);
        ((EventTarget) ret).addEventListener("customclick", this::handleMouseClickForSources, false);
        return ret;
    }

    void appendSourceGroups() {
        // Groups are appended in list order, so later groups are painted over earlier ones.
        getSourceGroups().forEach(fShiftGroup::appendChild);
    }

    void deleteSourceGroups() {
        // DOM removeChild throws if a group is not currently a child, so this must follow
        // appendSourceGroups.
        getSourceGroups().forEach(fShiftGroup::removeChild);
    }

    private void handleMouseoverForSources(Event evt) {
        final Element source = (Element) evt.getTarget();
        if (source != null) {
            fStatusLabel.setText("Source " + source.getAttribute("id"));
        }
    }

    /**
     * With a context, a styled, i.e. selected, element is removed from the selected targets and an
     * unstyled one is added; otherwise the style is toggled locally.
     */
    void handleMouseClickForSources(Event evt) {
        Element target = (Element) evt.getTarget();
        String sourceId = target.getAttribute("id");
        if (getContext() != null) {
            if (target.hasAttribute("style")) {
                // Matching compares Source.getName() with the element id, which createSourceElement
                // sets to the source name.
                getContext().removeSelectedTargets(fDisplaySources.stream().filter((s) -> s.getName().equals(sourceId)).collect(Collectors.toSet()));
            } else {
                getContext().addSelectedTargets(fDisplaySources.stream().filter((s) -> s.getName().equals(sourceId)).collect(Collectors.toSet()));
            }
        } else {
            toggleSourceStyle(target);
        }
    }

    void toggleSourceStyle(Element element) {
        if (element != null) {
            if (element.hasAttribute("style")) {
                unselectSource(element);
            } else {
                selectSource(element);
            }
        }
    }

    void toggleSourceStyle(String id) {
        toggleSourceStyle(svgDoc.getElementById(id));
    }

    /**
     * Selecting an element that already has a style changes nothing.
     */
    private void selectSource(Element element) {
        if ((element != null) && !element.hasAttribute("style")) {
            element.setAttribute("style", SOURCE_SELECTED_STYLE);
        }
    }

    private void selectSource(String id) {
        selectSource(svgDoc.getElementById(id));
    }

    private void unselectSource(Element element) {
        if (element != null && element.hasAttribute("style")) {
            element.removeAttribute("style");
        }
    }

    /**
     * Clears the selection by stripping the style from every child of every source group,
     * returning them to their group colour.
     */
    private void unselectAllSources() {
        getSourceGroups().forEach(
                (g) -> nodeListAsList(g.getChildNodes()).forEach(
                        (node) -> unselectSource((Element) node)));
    }

    @SuppressWarnings("deprecation")
    Element createSourceElement(final Source source, final MsaFramePoint msaFramePoint, SvgSourceStyle style) {
        final Element ret = style.getShape().createElement(svgDoc, msaFramePoint);
        ret.setAttribute("id", source.getName());
        return ret;
    }

    Element createSourceElement(final Source source, final MsaPoint point, SvgSourceStyle style) {
        return createSourceElement(source, new MsaFramePoint(point), style);
    }

    void scaleSources() {
        for (final Element element : getSourceGroups()) {

            final List<Node> nodes = nodeListAsList(element.getChildNodes());

            final AffineTransform renderingTransform = fSvgCanvas.getRenderingTransform();

            // Uses the smaller axis scale, or 1 with no transform; at a zoom of 2 a circle's
            // radius becomes 4/2 = 2 document units, still 4 units on screen.
            final double scale = renderingTransform == null ? 1.0 : Math.min(renderingTransform.getScaleX(), renderingTransform.getScaleY());

            final SvgShape shape = (SvgShape) element.getUserData(SOURCE_SVG_SHAPE_KEY);
            // Groups without a stored shape are left unscaled.
            if (shape != null) {
                for (final Node node : nodes) {
                    shape.scaleElement((Element) node, scale);
                }
            }
       }
    }

    /**
     * A shape creates an element at a frame point and later resizes it in place without moving its
     * anchor.
     */
    interface SvgShape {

        Element createElement(Document doc, MsaFramePoint point);

        void scaleElement(Element element, double scale);
    }

    private static class SvgCircle implements SvgShape {

        public Element createElement(Document doc, MsaFramePoint point) {
            final Element ret = doc.createElementNS("http://www.w3.org/2000/svg", "circle");
            // Dispersion maps to the SVG x axis and spatial to the y axis.
            ret.setAttribute("cx", String.format("%f", point.getDispersion()));
            ret.setAttribute("cy", String.format("%f", point.getSpatial()));
            ret.setAttribute("r", String.format("%f", SOURCE_RADIUS));
            return ret;
        }

        public void scaleElement(Element element, double scale) {
            element.setAttribute("r", String.format("%.10f", SOURCE_RADIUS / scale));
        }
    }

    /**
     * Draws a closed outline as relative line segments after an absolute move, keeping the move in
     * an originalPrefix attribute so rescaling rebuilds d from the same anchor.
     */
    private static class SvgPath implements SvgShape {

        final ImmutableList<Double> fPath;

        private SvgPath(ImmutableList<Double> path) {
            // Values are dx,dy pairs, one per relative line segment.
            Preconditions.checkArgument(path.size() % 2 == 0, "There should be even number of points");
            fPath = path;
        }

        /**
         * Only the offsets are divided by the scale; the square at scale 2 gives prefix followed
         * by l-1.5,-1.5 l3.0,0.0 l0.0,3.0 l-3.0,0.0 l0.0,-3.0 z.
         */
        private String createPath(String prefix, double scale) {
            StringBuilder builder = new StringBuilder(prefix);
            for (int i = 0; i < fPath.size(); i += 2) {
                builder.append("l");
                builder.append(fPath.get(i) / scale);
                builder.append(",");
                builder.append(fPath.get(i + 1) / scale);
                builder.append(" ");
            }
            builder.append("z");
            return builder.toString();
        }

        public Element createElement(Document doc, MsaFramePoint point) {
            final Element ret = doc.createElementNS("http://www.w3.org/2000/svg", "path");
            ret.setAttribute("originalPrefix", String.format("m %f,%f", point.getDispersion(), point.getSpatial()));
            ret.setAttribute("d", createPath(ret.getAttribute("originalPrefix"), 1));
            return ret;
        }

        public void scaleElement(Element element, double scale) {
            element.setAttribute("d", createPath(element.getAttribute("originalPrefix"), scale));
        }

    }

    private static class SvgCross extends SvgPath {

        private SvgCross() {
            super(ImmutableList.of(0.0d, -5.0d, 1.0d, 4.0d, 4.0d, 1.0d, -4.0d, 1.0d, -1.0d, 4.0d, -1.0d, -4.0d, -4.0d, -1.0d, 4.0d, -1.0d));
        }

    }

    private static class SvgSquare extends SvgPath {

        private SvgSquare() {
            super(ImmutableList.of(-3.0d, -3.0d, 6.0d, 0.0d, 0.0d, 6.0d, -6.0d, 0.0d, 0.0d, -6.0d));
        }

    }

    /**
     * Each constant wraps one shared shape instance and delegates both operations to it.
     */
    enum SvgShapeProvider implements SvgShape {

        CIRCLE(new SvgCircle()),
        SQUARE(new SvgSquare()),
        CROSS(new SvgCross());

        private final SvgShape fShape;

        private SvgShapeProvider(SvgShape shape) {
            this.fShape = Preconditions.checkNotNull(shape);
        }

        public Element createElement(Document doc, MsaFramePoint point) {
            return fShape.createElement(doc, point);
        }

        public void scaleElement(Element element, double scale) {
            fShape.scaleElement(element, scale);
        }

    }

    /**
     * The colour marks the source's role and the shape marks exposure sources (circle) versus
     * candidates (square).
     */
    public static enum SvgSourceStyle {
        EXPOSURE_PRIMARY(COLOR_PRIMARY_SOURCE, SvgShapeProvider.CIRCLE),
        EXPOSURE_FILLER(COLOR_FILLER_SOURCE, SvgShapeProvider.CIRCLE),
        EXPOSURE_CONTAMINANT(COLOR_CONTAMINANT_SOURCE, SvgShapeProvider.CIRCLE),
        CANDIDATE_PRIMARY(COLOR_PRIMARY_SOURCE, SvgShapeProvider.SQUARE),
        CANDIDATE_FILLER(COLOR_FILLER_SOURCE, SvgShapeProvider.SQUARE),
        SOURCE(COLOR_CONTAMINANT_SOURCE, SvgShapeProvider.SQUARE);

        final String fColor;
        final SvgShape fShape;

        SvgSourceStyle(String sourceColor, SvgShape shape) {
            this.fColor = sourceColor;
            this.fShape = shape;
        }

        /**
         * For example, EXPOSURE_PRIMARY gives stroke:none;fill:rgb(34,139,34).
         */
        String getStyle() {
            return STROKE_STYLE + "fill:" + fColor;
        }

        SvgShape getShape() {
            return fShape;
        }

        String getColor() {
            return fColor;
        }
    }

    @SuppressWarnings("deprecation")
    void whenUpdateComplete(final Runnable r) {
        makeChange(r);
    }

    String formatString(double value) {
        return String.format("%.7f", value);

    }

    /**
     * The selected targets are copied now, so the queued change works on the set as it stood at
     * this call; names with no matching element are skipped because selectSource ignores null.
     */
    void selectSourcesFromContext() {
        if (getContext() != null && getContext().getSelectedTargets() != null) {
            Set<Source> sourcesToSelect = new HashSet<>(getContext().getSelectedTargets());
            if (!sourcesToSelect.isEmpty()) {
                makeChange(() -> {
                    unselectAllSources();
                    sourcesToSelect.forEach((s) -> selectSource(s.getName()));
                });
            } else {
                makeChange(this::unselectAllSources);
            }
        }
    }

    @CosiConstraint(priority = 40)
    private void refreshSourcesFromContext() {
        if (getContext() != null && getContext().getSelectedTargets() != null) {
            selectSourcesFromContext();
        }
    }

}
