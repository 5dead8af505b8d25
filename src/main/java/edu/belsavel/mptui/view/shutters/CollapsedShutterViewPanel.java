/*
 * Draws one average-sized shutter as an SVG rectangle with a dashed inner margin rectangle, and
 * plots each displayed source at its fractional position inside the shutter that contains it.
 * Sources go into exposure, primary or filler groups, depending on which sets the main shutter
 * view holds. A combo box of throughput levels sets how far the margin is inset. Clicks on sources
 * are passed on to the main view, which can restyle them and then rescales. The cleanAndRefreshSvg
 * overloads rebuild the groups and sources inside a single makeChange.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.mptui.api.MptUIContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

import static edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel.MeanBarFractionalWidth;
import static edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel.MeanShutterHeightArcsec;
import static edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel.MeanShutterWidthArcsec;

public class CollapsedShutterViewPanel extends AbstractShutterViewPanel {
    /**
     * May be null. When it is, clicks are not forwarded and every source goes to the exposure
     * group.
     */
    private final ShutterViewPanel fShutterView;
    private PointingAndOrient fPointing;

    private Element fMargin;
    private Element fShutter;
    private Element fExposureSourceGroup;
    private Element fPrimarySourceGroup;
    private Element fFillerSourceGroup;

    private JComboBox<SWEETSPOT_THROUGHPUT> fMarginSelector = new JComboBox<>();
    private final Box fMarginPanel;

    CollapsedShutterViewPanel(ShutterViewPanel svgPanel, MptUIContext context, PointingAndOrient pointing) {
        super(context);

        fMarginSelector.setModel(new DefaultComboBoxModel<>(SWEETSPOT_THROUGHPUT.values()));
        fMarginSelector.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                // The throughput margin is a fraction of the mean shutter width, giving the inset
                // in arcsec. The same inset is applied on all four sides, so a margin of m gives
                // an inset of m×W both horizontally and vertically.
                updateMargin(((SWEETSPOT_THROUGHPUT) event.getItem()).getMargin() * MsaQuadRegionModel.MeanShutterWidthArcsec);
            }});

        fMarginPanel = Box.createHorizontalBox();
        fMarginPanel.add(new JLabel("Source Centering Constraint"));
        fMarginPanel.add(fMarginSelector);
        fControls.add(BorderLayout.CENTER, fMarginPanel);

        setPreferredSize(new Dimension(100, 200));

        fShutterView = svgPanel;
        fPointing = pointing;

        // Order matters: the document must exist before any element is created, and the shift
        // group, shutter, margin and source groups must all exist before appendGroups attaches
        // them.
        fCreateDoc.run();
        createShiftGroup();
        createShutters();
        createSourceGroups();
        appendGroups();
        selectSourcesFromContext();

        Cosi.completeInitialization(this, CollapsedShutterViewPanel.class);
    }

    public double getDocumentWidth() {
        // Twice the content width, which is the average shutter dispersion size multiplied by the
        // dispersion size of q1.
        return 2.0 * sAvgShutterSize.getDispersion() * MsaQuadRegionModel.q1.getSize().getDispersion();
    }

    public double getDocumentHeight() {
        // One and a half times the content height, found the same way on the spatial axis.
        return 1.5 * sAvgShutterSize.getSpatial() * MsaQuadRegionModel.q1.getSize().getSpatial();
    }

    void setMarginSelection(MsaSweetSpot sweetSpot) {
        // Selecting a different item fires the item listener, which moves the margin. Reselecting
        // the current item fires no SELECTED event.
        fMarginSelector.setSelectedItem(sweetSpot);
    }

    protected boolean enableZoom() {
        return false;
    }

    protected void onRenderingReady() {
        // Zoom is disabled, so the whole document is fitted to the canvas once, when rendering is
        // ready.
        fitIntoPanel(fSvgCanvas.getSize().width, fSvgCanvas.getSize().height, getDocumentWidth(), getDocumentHeight(), 1.0, false);
    }

    protected void updateScalesAfterZoom() {
        makeChange(this::scaleSources);
    }

    @Override
    void handleMouseClickForSources(Event evt) {
        super.handleMouseClickForSources(evt);
        if (fShutterView != null) {
            // The id of the clicked element is used as the source id. The main view toggles that
            // source's style only when there is no context.
            String id = ((Element) evt.getTarget()).getAttribute("id");
            if(getContext() == null){
                fShutterView.toggleSourceStyle(id);
            }
            fShutterView.updateScalesAfterZoom();
        }
    }

    void createShiftGroup() {
        fShiftGroup = createGroup("shift");
        // Centres the content inside the larger document. With width 2C, x = (2C − C)/2 = C/2.
        // With height 1.5H, y = (1.5H − H)/2 = H/4.
        fShiftGroup.setAttribute("transform", String.format("translate(%.3f,%.3f)",
                (getDocumentWidth() - sAvgShutterSize.getDispersion() * MsaQuadRegionModel.q1.getSize().getDispersion()) / 2,
                (getDocumentHeight() - sAvgShutterSize.getSpatial() * MsaQuadRegionModel.q1.getSize().getSpatial()) / 2));

        svgDoc.getDocumentElement().appendChild(fShiftGroup);
    }

    void appendGroups() {
        fShiftGroup.appendChild(fShutter);
        // Appended after the shutter so the dashed margin draws over the gold fill. The source
        // groups are appended last.
        fShiftGroup.appendChild(fMargin);
        appendSourceGroups();
    }

    Element createSourceGroup(String identity, SvgSourceStyle style) {
        Element group = super.createSourceGroup(identity, style);
        ((EventTarget) group).addEventListener("click", this::handleMouseClickForSources, false);
        return group;
    }

    void createSourceGroups() {
        fExposureSourceGroup = createSourceGroup("exposure-sources", SvgSourceStyle.EXPOSURE_CONTAMINANT);
        fPrimarySourceGroup = createSourceGroup("primary-sources", SvgSourceStyle.EXPOSURE_PRIMARY);
        fFillerSourceGroup = createSourceGroup("filler-sources", SvgSourceStyle.EXPOSURE_FILLER);
    }

    List<Element> getSourceGroups() {
        // Returned in the order exposure, filler, primary.
        return Arrays.asList(fExposureSourceGroup, fFillerSourceGroup, fPrimarySourceGroup);
    }

    void refreshSourceGroups() {
        // New groups replace the field references, so the caller must delete the old groups first,
        // as cleanAndRefreshSvg does.
        createSourceGroups();
        appendSourceGroups();
    }

    /**
     * Removes all source groups, creates new source groups replacing originals, populates with new sources, and scales all sources
     * @param context a model referencing a user's sources.
     * @param pointing the pointing and orientation of our source cluster.
     * @param displaySources the sources to display.
     */
    void cleanAndRefreshSvg(MptUIContext context, PointingAndOrient pointing, Set<Source> displaySources){
        setContext(context);
        fPointing = pointing;

        // Cleared before the change so that the union in createSources starts from only the new
        // sources.
        fDisplaySources = new HashSet<>();
        makeChange(() -> {
            deleteSourceGroups();
            refreshSourceGroups();
            createSources(displaySources);
            // Sources are rescaled in the same change so that new elements match the current
            // scale.
            scaleSources();
        });
    }

    void cleanAndRefreshSvg(MptUIContext context, PointingAndOrient pointing){
        cleanAndRefreshSvg(context, pointing, Collections.emptySet());
    }

    void cleanAndRefreshSvg(PointingAndOrient pointing, Set<Source> displaySources){
        cleanAndRefreshSvg(getContext(), pointing, displaySources);
    }

    void cleanAndRefreshSvg(){
        cleanAndRefreshSvg(getContext(), fPointing, Collections.emptySet());
    }

    void createSources(Set<Source> sources) {

        // Update the full list of displaying sources.
        fDisplaySources = Sets.union(fDisplaySources, sources);

        for (Source source : sources) {
            // The location is given as fractions of a shutter. Dispersion is mirrored through 1 −
            // d; for example, d = 0.25 and s = 0.5 place the source at 0.75W, 0.5H. A source with
            // no location is drawn nowhere but stays in fDisplaySources.
            Optional<MsaPoint> location = MSA.getInstance().getLocationOfSourceWithinShutter(MsaCoords.fromCoords(source.position()), fPointing);
            if (location.isPresent()) {
                MsaFramePoint position = new MsaFramePoint(
                    (1 - location.get().getDispersion()) * MsaQuadRegionModel.MeanShutterWidthArcsec,
                    location.get().getSpatial() * MsaQuadRegionModel.MeanShutterHeightArcsec);
                // Always created with the contaminant style; the group it is added to below sets
                // its category.
                Element sourceElement = createSourceElement(source, position, SvgSourceStyle.EXPOSURE_CONTAMINANT);

                // The group decides the category. Primary is checked before filler, so a source in
                // both sets goes to the primary group. Without a main view, every source is an
                // exposure source.
                if (fShutterView != null && fShutterView.getPrimarySources().contains(source)) {
                    fPrimarySourceGroup.appendChild(sourceElement);
                } else if (fShutterView != null && fShutterView.getFillerSources().contains(source)) {
                    fFillerSourceGroup.appendChild(sourceElement);
                } else {
                    fExposureSourceGroup.appendChild(sourceElement);
                }
            }
        }
    }

    void removeSources(Set<Source> sources) {

        fDisplaySources = Sets.difference(fDisplaySources, sources);

        for (Source source : sources) {
            // Looks up the element by source name, which serves as its id. The group test matches
            // createSources, so the element is removed from the group it went into, as long as
            // primary and filler membership has not changed in between.
            Element element = svgDoc.getElementById(source.getName());
            if (fShutterView != null && fShutterView.getPrimarySources().contains(source)) {
                fPrimarySourceGroup.removeChild(element);
            } else if (fShutterView != null && fShutterView.getFillerSources().contains(source)) {
                fFillerSourceGroup.removeChild(element);
            } else {
                fExposureSourceGroup.removeChild(element);
            }
        }
    }

    private void createShutters() {
        fShutter = createShutterElement();
        fMargin = createMarginElement();
    }

    private Element createShutterElement() {
        Element shutterElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");

        shutterElement.setAttribute("id", "shutter");
        shutterElement.setAttribute("x", "0");
        shutterElement.setAttribute("y", "0");
        shutterElement.setAttribute("width", formatString(MeanShutterWidthArcsec));
        shutterElement.setAttribute("height", formatString(MeanShutterHeightArcsec));
        shutterElement.setAttribute("fill", "gold");
        shutterElement.setAttribute("stroke", "gray");
        // The stroke is centred on the rectangle's edge, so a width of two bar widths puts one bar
        // width inside and one outside the shutter.
        shutterElement.setAttribute("stroke-width", formatString(MeanBarFractionalWidth * MeanShutterWidthArcsec * 2));

        return shutterElement;
    }

    private Element createMarginElement() {
        Element marginElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");

        marginElement.setAttribute("id", "margin");
        marginElement.setAttribute("x", "0");
        marginElement.setAttribute("y", "0");
        marginElement.setAttribute("width", formatString(MeanShutterWidthArcsec));
        marginElement.setAttribute("height", formatString(MeanShutterHeightArcsec));
        marginElement.setAttribute("fill", "none");
        marginElement.setAttribute("stroke", "white");
        // The dashed outline uses a tenth of a bar width for its stroke and half a bar width for
        // both dash and gap, so it shows against the gold fill.
        marginElement.setAttribute("stroke-width", formatString(MeanBarFractionalWidth * MeanShutterWidthArcsec * .1));
        String dashLength = formatString(MeanBarFractionalWidth * MeanShutterWidthArcsec * .5);
        marginElement.setAttribute("stroke-dasharray", dashLength + "," + dashLength);

        return marginElement;
    }

    private void updateMargin(double size) {
        // Moves the margin inward by size on each side. For width W and inset m, x = y = m and
        // width = W − 2m; height is reduced by the same 2m.
        makeChange(() -> {
            fMargin.setAttribute("x", formatString(size));
            fMargin.setAttribute("y", formatString(size));
            fMargin.setAttribute("width", formatString(MeanShutterWidthArcsec - 2 * size));
            fMargin.setAttribute("height", formatString(MeanShutterHeightArcsec - 2 * size));
        });
    }

    public void populateSvgDocument() {
        // No elements to populate.
    }

}
