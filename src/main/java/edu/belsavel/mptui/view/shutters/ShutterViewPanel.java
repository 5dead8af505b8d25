/*
 * Draws one MSA shutter configuration as an SVG document and keeps that drawing in step with
 * changes to the configuration, the pointing and the source sets. The static layers (shutter-grid
 * pattern, shift group, quadrants, borders, slits) are built once, through populateSvgDocument.
 * The dynamic layers (shutter-state groups, mask and conflict polygons, source markers) are torn
 * down and rebuilt by cleanAndRefreshSvg or refreshSources inside makeChange. createSources fills
 * fShutterSourceMap, and createShutter later reads it to push each open shutter's sources into the
 * optional collapsed view, so sources must be built before shutters. Elements are found again by
 * id: loc.toString() for a shutter, "mask" plus it for a mask, and "conflict" plus it for a
 * conflict polygon.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.jwst.msa.instrument.quadrants.QuadRegion;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.Mask.MaskStatus;
import edu.belsavel.libmpt.configuration.ShutterMetaData;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.dom.svg.SVGOMPoint;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGRect;

public class ShutterViewPanel<Config extends Configuration> extends AbstractShutterViewPanel {

    /**
     * Label of the button that hands the current configuration and pointing to the context's
     * viewShutters action.
     */
    private final static String SHUTTERS_TO_ALADIN_LABEL = "Send shutters to Aladin";

    /**
     * Multiplier from quadrant-model units to SVG document units, used by getDocumentSize and
     * therefore by the centring translate in createShiftGroup.
     */
    private static final double DOCUMENT_SCALING_FACTOR = 5;

    // CSS Color Definitions
    private final static String COLOR_BORDER = "rgb(169,169,169)";  // "darkgray"
    /**
     * Fill of stuck-closed shutters that are not listed in the configuration's conflicts; listed
     * ones use the darker colour below.
     */
    private final static String COLOR_STUCK_CLOSED_SHUTTER = "rgb(108,108,108)";

    /**
     * Used only by the stuck-closed-conflict group, so it has no entry in SHUTTER_COLORS.
     */
    private final static String COLOR_STUCK_CLOSED_CONFLICT_SHUTTER = "rgb(64,64,64)";
    private final static String COLOR_OPEN_SHUTTER = "rgb(255,140,0)";
    private final static String COLOR_OPEN_SHUTTER_MASK = "rgb(255,209,153)";
    private final static String COLOR_STUCK_OPEN_SHUTTER = "rgb(255,0,0)";
    private final static String COLOR_STUCK_OPEN_SHUTTER_MASK = "rgb(255,153,153)";

    private final static String COLOR_CONFLICT_SHUTTER_MASK = "rgb(230,140,190)";

    /**
     * Outline width of one cell in the shutter pattern, taken as the mean bar fraction of the
     * average shutter dispersion size.
     */
    private static final double SHUTTER_STROKE_WIDTH = sAvgShutterSize.getDispersion() * MsaQuadRegionModel.MeanBarFractionalWidth;

    /**
     * The border and slit rectangles are grown by these widths and shifted back by half of them,
     * so each stroke sits just outside the edge it outlines.
     */
    private static final double QUAD_STROKE_WIDTH = 2d;
    private static final double SLIT_STROKE_WIDTH = 0.2d;



    /**
     * Fill colour per shutter state for the shutter groups; CLOSED has no entry because closed
     * shutters are never drawn.
     */
    public static final Map<ShutterState, String> SHUTTER_COLORS = ImmutableMap.of(
            ShutterState.OPEN, COLOR_OPEN_SHUTTER,
            ShutterState.STUCK_CLOSED, COLOR_STUCK_CLOSED_SHUTTER,
            ShutterState.STUCK_OPEN, COLOR_STUCK_OPEN_SHUTTER);

    /**
     * Fill colour per mask status for the three mask groups built by createMaskGroups and
     * clearMaskedGroup.
     */
    public static final Map<MaskStatus, String> MASK_COLORS = ImmutableMap.of(
            MaskStatus.MASKED, COLOR_OPEN_SHUTTER_MASK,
            MaskStatus.MASK_STUCK, COLOR_STUCK_OPEN_SHUTTER_MASK,
            MaskStatus.MASK_CONFLICT, COLOR_CONFLICT_SHUTTER_MASK);

    // Fields

    final CollapsedShutterViewPanel fCollapsedView;

    /**
     * When null, masks fall back to a band across the whole row and every add, remove and
     * planned-open conflict scan does nothing.
     */
    private MsaShutterConflictModel<MsaLocation> fShutterConflictModel;
    private ConfigurationMetaData fMetaData;
    private PointingAndOrient fPointing;
    /**
     * These three sets, together with fDisplaySources, decide which source group each displayed
     * source lands in, and the exposure set alone feeds fShutterSourceMap.
     */
    private Set<? extends Source> fExposureSources;
    private Set<? extends Source> fPrimarySources;
    private Set<? extends Source> fFillerSources;
    /**
     * Maps a shutter location to the exposure sources in it; replaced by createSources and left
     * unchanged when the pointing is null, so it starts empty.
     */
    private Map<? extends InstrumentModel.ShutterIndex, Set<Source>> fShutterSourceMap = new HashMap<>();
    private Config fShutterConfiguration;
    /**
     * Fixed at construction; every later createShutters call passes this flag on to createShutter.
     */
    private boolean fShowMasks;

    // Controls
    private final JButton fExportToCsvButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Export to CSV") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A null file means the save dialog was cancelled, so nothing is written; otherwise
            // the stream is closed by try-with-resources even when the CSV export fails.
            File fileToWrite = getFileToWrite();
            if (fileToWrite == null) return;
            try (OutputStream out = new FileOutputStream(fileToWrite)) {
                ConfigurationIO.exportConfigurationCsv(getShutterConfiguration(), out, MsaInstrumentModel.getInstance());
            } catch (IOException e1) {
                // Here "this" is the anonymous action, not the panel, so the log entry names the
                // action as its origin.
                MessageLogger.getInstance().writeError(this, "Error writing csv file.", false, e1);
                TinaOptionPane.showMessageDialog(null, "Failed exporting configuration to " + fileToWrite);
            }
        }
    }), AnalyticsTracker.Category.FE);

    /**
     * Unlike the CSV button, its enabled state is set in the constructor from whether a context
     * and a configuration exist.
     */
    private final JButton fExportToAladinButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction(SHUTTERS_TO_ALADIN_LABEL) {
        @Override
        public void actionPerformed(ActionEvent e) {
            sendToAladin();
        }
    }), AnalyticsTracker.Category.FE);

    // Svg group elements
    private Element fCandidatePrimarySourceGroup;  // These are the primary and filler groups for candidate exposures.
    /**
     * Groups are created empty by the create*Groups methods and placed under fShiftGroup by the
     * append methods; their order there decides which layer paints over which.
     */
    private Element fCandidateFillerSourceGroup;
    private Element fExposureSourceGroup;  // These three groups hold sources in the candidate exposure.
    private Element fExposurePrimarySourceGroup;
    private Element fExposureFillerSourceGroup;
    private Element fOtherSourceGroup;
    private Element fQuadGroup;
    private Element fQuadBorderGroup;
    private Element fSlitGroup;
    private Element fShutterStuckOpenGroup;
    private Element fShutterStuckClosedGroup;
    private Element fShutterStuckClosedConflictGroup;
    private Element fShutterOpenGroup;
    private Element fMaskedGroup;
    private Element fMaskStuckGroup;
    private Element fMaskConflictGroup;

    /**
     * The constructor stores its inputs before fCreateDoc runs, so any document built from them
     * reads this panel's state rather than nulls.
     */
    public ShutterViewPanel(MptUIContext context, Config config,
                            MsaShutterConflictModel shutterConflictModel, ConfigurationMetaData metaData, PointingAndOrient pointing,
                            Set<? extends Source> exposureSources, Set<? extends Source> primarySources, Set<? extends Source> fillerSources, Set<? extends Source> displaySources,
                            boolean showCollapsedView, boolean showControls, boolean showMasks) {
        super(context);
        // With no configuration given, the MSA's configuration for a null argument is used
        // instead, so later calls to getShutterConfiguration().shutterState are not left without a
        // configuration.
        setShutterConfiguration(config != null ? config : (Config) MSA.getInstance().getConfiguration(null));
        fShutterConflictModel = shutterConflictModel;
        fMetaData = metaData;
        fPointing = pointing;
        fExposureSources = exposureSources;
        fPrimarySources = primarySources;
        fFillerSources = fillerSources;
        fDisplaySources = displaySources;
        fShowMasks = showMasks;

        // The collapsed view is optional; every use of it below is guarded by a null check.
        fCollapsedView = showCollapsedView ? new CollapsedShutterViewPanel(this, context, pointing) : null;

        if (showControls) {
            // The export controls are added only when showControls is set; otherwise fControls
            // keeps whatever visibility it already had.
            fExportToAladinButton.setEnabled(context != null && getShutterConfiguration() != null);
            fControls.add(fExportToCsvButton);
            fControls.add(fExportToAladinButton);
            fControls.setVisible(true);
        }
        // The interactors are set up before the document is created, and CoSI is hooked up after
        // both.
        updateInteractors();
        fCreateDoc.run();
        Cosi.completeInitialization(this, ShutterViewPanel.class); // Needed for CoSI hookup.
    }

    // Calculation of the MSA document dimensions for the complete MSA.

    private MsaFramePoint getDocumentSize() {
        // The width spans from quadrant 4's top-left dispersion to quadrant 2's bottom-right one,
        // and the height from quadrant 3's top spatial to quadrant 4's bottom one, each times 5. A
        // span of 200 by 180 model units gives a document of 1000 by 900.
        double docWidth = (MsaQuadRegionModel.q2.getBR().getDispersion() - MsaQuadRegionModel.q4.getTL().getDispersion());
        double docHeight = (MsaQuadRegionModel.q4.getBR().getSpatial() - MsaQuadRegionModel.q3.getTL().getSpatial());
        return new MsaFramePoint(docWidth * DOCUMENT_SCALING_FACTOR, docHeight * DOCUMENT_SCALING_FACTOR);
    }

    /**
     * Recomputed from the static quadrant model on each call, so the value is the same for every
     * configuration.
     */
    public double getDocumentWidth() {
        return getDocumentSize().getDispersion();
    }

    public double getDocumentHeight() {
        return getDocumentSize().getSpatial();
    }

    // Getters and setters

    public CollapsedShutterViewPanel getCollapsedView() {
        return fCollapsedView;
    }

    public Config getShutterConfiguration() {
        return fShutterConfiguration;
    }

    public void setShutterConfiguration(Config config) {
        fShutterConfiguration = config;
    }

    public Set<? extends Source> getPrimarySources() {
        return fPrimarySources;
    }

    public Set<? extends Source> getFillerSources() {
        return fFillerSources;
    }

    // "View in Aladin" support

    private static File getFileToWrite() {
        // The dialog is limited to the csv extension; anything other than an approved choice, such
        // as a cancel, yields null.
        int ret = TinaFileChooser.showSaveDialog(new FileExtensionFilter(false, true).addExtension("csv"));
        if (ret == JFileChooser.APPROVE_OPTION) {
            return TinaFileChooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Sends the configuration held now, together with the last stored pointing.
     */
    private void sendToAladin() {
        getContext().getActionProvider().viewShutters(getShutterConfiguration(), fPointing);
    }

    // Threading

    /**
     * Sets initial pan zoom levels once the SVG elements finish drawing.
     */
    protected void onRenderingReady() {
        // Passes the canvas size in pixels and the scaled document size to fitIntoPanel, so the
        // whole MSA fits the panel after each rebuild.
        int canvasWidth = fSvgCanvas.getSize().width;
        int canvasHeight = fSvgCanvas.getSize().height;
        this.fitIntoPanel(canvasWidth, canvasHeight, this.getDocumentWidth(), this.getDocumentHeight(), 4, true);
    }


    // Mouse events and tool tips

    private boolean doesShutterContainSource(InstrumentModel.ShutterIndex shutterIndex) {
        // A location missing from the map and one mapped to an empty set both count as holding no
        // source.
        Set<Source> sources = getSourcesInShutter(shutterIndex);
        return sources != null && !sources.isEmpty();
    }

    /**
     * May return null; callers check doesShutterContainSource first.
     */
    private Set<Source> getSourcesInShutter(InstrumentModel.ShutterIndex shutterIndex) {
        return fShutterSourceMap.get(shutterIndex);
    }

    /**
     * Rescaling runs through makeChange like every other edit of the SVG document.
     */
    protected void updateScalesAfterZoom() {
        this.makeChange(this::scaleSources);
    }

    /**
     * The base class handles the click first; this panel then mirrors it into the collapsed view,
     * treating the clicked element's id as the source id.
     */
    @Override
    void handleMouseClickForSources(Event e) {
        super.handleMouseClickForSources(e);
        if (fCollapsedView != null) {
            Element g = (Element) e.getTarget();
            String sourceId = g.getAttribute("id");
            if (getContext() == null) {
                // Toggle the style in the collapsed view only when there is no context.
                fCollapsedView.toggleSourceStyle(sourceId);
            }
            // The collapsed view is rescaled after every source click, whether or not a context
            // exists.
            fCollapsedView.updateScalesAfterZoom();
        }
    }

    /**
     * Mouse-move handler bound to one quadrant rectangle; it writes the hovered shutter's relative
     * name, state and first source into the status label.
     */
    private void handleMouseMoveForQuads(Event evt, Quadrant quadrant) {
        MsaLocation shutterInfo = getShutterInfo((DOMMouseEvent) evt, (SVGLocatable) evt.getTarget(), quadrant);
        if (shutterInfo == MsaLocation.INVALID_LOCATION) {
            return;
        }

        String sourceInfo = "";
        if (fMetaData != null) {
            ShutterMetaData metaData = fMetaData.getShutterMetaData(shutterInfo);

            // A source is named only when metadata exists, its reason is not INVALID and it has a
            // first source; otherwise the label shows just the location and state.
            if (metaData.getReason() != ShutterMetaData.Reason.INVALID && metaData.getFirstSource() != null) {
                sourceInfo = " for Source " + metaData.getFirstSource().getId() + "; " + metaData.getFirstSource().getCoords().toFormattedString();
            }
        }
        fStatusLabel.setText(shutterInfo.toStringRelative() + " is " + getShutterConfiguration().shutterState(shutterInfo) + sourceInfo + " (" + shutterInfo.toString() + ")");
    }

    /**
     * Turns a mouse position into a shutter location by mapping client coordinates through the
     * inverse screen matrix into the element's own coordinates. Columns are then counted from the
     * bounding box's right edge and rows from its top edge, in steps of one average shutter size
     * times the box size.
     */
    MsaLocation getShutterInfo(DOMMouseEvent domMouse, SVGLocatable g, Quadrant q) {
        SVGMatrix ctm = g.getScreenCTM();
        SVGMatrix inverseCTM = ctm.inverse();
        SVGPoint p = new SVGOMPoint(domMouse.getClientX(), domMouse.getClientY());
        SVGPoint cPoint = p.matrixTransform(inverseCTM);
        SVGRect bbox = g.getBBox();
        // With a box at x 0 and width 100 and an average dispersion fraction of 0.01, a point at x
        // 97.5 gives (100 - 97.5) / 1 = 2.5, truncated to 2, plus 1, so column 3. The +1 makes the
        // numbering start at 1.
        int quadColumn = (int) ((bbox.getWidth() - cPoint.getX() + bbox.getX()) / (sAvgShutterSize.getDispersion() * bbox.getWidth())) + 1;
        // Rows grow downward: with height 100 and a spatial fraction of 0.02, y 4.2 gives 4.2 / 2
        // = 2.1, so row 3.
        int quadRow = (int) ((cPoint.getY() - bbox.getY()) / (sAvgShutterSize.getSpatial() * bbox.getHeight())) + 1;
        if (!MsaLocation.isQuadrantLocationValid(quadColumn, quadRow)) {
            return MsaLocation.INVALID_LOCATION;
        }
        return MsaLocation.getLocation(q, quadColumn, quadRow);
    }


    // SVG shift group creation

    @Override
    void createShiftGroup() {
        // Uses the scaled document size, so a 1000 by 900 document gives
        // translate(500.000,450.000) and places the frame origin at the document centre.
        MsaFramePoint imageCenter = new MsaFramePoint(getDocumentWidth() / 2, getDocumentHeight() / 2);

        fShiftGroup = createGroup("shift");
        fShiftGroup.setAttribute("transform", String.format("translate(%.3f,%.3f) scale(1,1)",
                imageCenter.getDispersion(),
                imageCenter.getSpatial())
        );
        svgDoc.getDocumentElement().appendChild(fShiftGroup);
    }


    // SVG group update

    @Override
    void appendGroups() {
        // The static groups must be appended first, because the dynamic groups are inserted before
        // fQuadGroup.
        appendStaticGroups();
        appendDynamicGroups();
    }

    /**
     * Quads, then borders, then slits: each later group paints over the earlier ones.
     */
    private void appendStaticGroups() {
        // Build the shift group
        fShiftGroup.appendChild(fQuadGroup);
        fShiftGroup.appendChild(fQuadBorderGroup);
        fShiftGroup.appendChild(fSlitGroup);
    }

    /**
     * Masks are inserted before shutters, and both go in front of fQuadGroup, so the final order
     * is masks, shutters, quads; the pattern outlines on the quads then paint over the coloured
     * shutters.
     */
    private void appendDynamicGroups() {
        appendMaskGroups();
        appendShutterGroups();
        appendSourceGroups();
    }

    /**
     * All three mask groups land ahead of the shutter groups, so open and stuck shutters paint
     * over their own mask bands.
     */
    private void appendMaskGroups() {
        fShiftGroup.insertBefore(fMaskedGroup, fQuadGroup);
        fShiftGroup.insertBefore(fMaskStuckGroup, fQuadGroup);
        fShiftGroup.insertBefore(fMaskConflictGroup, fQuadGroup);
    }

    /**
     * Insertion before the same node keeps call order, giving open, stuck-open, stuck-closed,
     * stuck-closed-conflict; clearShutterOpenGroup relies on the open group sitting right before
     * the stuck-open one.
     */
    private void appendShutterGroups() {
        fShiftGroup.insertBefore(fShutterOpenGroup, fQuadGroup);
        fShiftGroup.insertBefore(fShutterStuckOpenGroup, fQuadGroup);
        fShiftGroup.insertBefore(fShutterStuckClosedGroup, fQuadGroup);
        fShiftGroup.insertBefore(fShutterStuckClosedConflictGroup, fQuadGroup);
    }

    /**
     * Each group carries the style of the markers createSources puts in it, and its id names the
     * role of those sources.
     */
    @Override
    void createSourceGroups() {
        fExposurePrimarySourceGroup = createSourceGroup("exposure-primary-sources", AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_PRIMARY);
        fExposureFillerSourceGroup = createSourceGroup("exposure-filler-sources", AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_FILLER);
        fExposureSourceGroup = createSourceGroup("exposure-sources", AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_CONTAMINANT);
        fCandidatePrimarySourceGroup = createSourceGroup("plan-primary-sources", AbstractShutterViewPanel.SvgSourceStyle.CANDIDATE_PRIMARY);
        fCandidateFillerSourceGroup = createSourceGroup("plan-filler-sources", AbstractShutterViewPanel.SvgSourceStyle.CANDIDATE_FILLER);
        fOtherSourceGroup = createSourceGroup("other-sources", AbstractShutterViewPanel.SvgSourceStyle.SOURCE);
    }

    /**
     * Listed from the broadest set to the exposure primaries, the same six groups
     * createSourceGroups builds.
     */
    @Override
    List<Element> getSourceGroups() {
        return Arrays.asList(fOtherSourceGroup, fCandidateFillerSourceGroup, fCandidatePrimarySourceGroup,
                fExposureSourceGroup, fExposureFillerSourceGroup, fExposurePrimarySourceGroup);
    }

    // SVG Source element creation
    private void createSources() {

        // Without a pointing no source can be placed in the MSA frame, so no markers are made,
        // fShutterSourceMap keeps its old content and the collapsed view's display set is not
        // updated.
        if (this.fPointing == null) {
            return;
        }

        // Sources in both the primary and filler sets count as primary only. The six filters below
        // split the display set with no overlap: in the exposure and primary; in the exposure and
        // filler-only; in the exposure and neither; primary outside the exposure; filler-only
        // outside the exposure; in none of the three sets.
        Set<? extends Source> fillerOnlySources = Sets.difference(fFillerSources, fPrimarySources);
        // Only exposure sources are placed in the MSA frame here, so the location map, and with it
        // the collapsed view, knows only about exposure sources.
        Map candidateSourceMap = MsaSearchEngine.forModel(MsaInstrumentModel.getInstance())
                .candidateSetInMsaFrame(fExposureSources, fPointing);
        fShutterSourceMap = MsaSearchEngine.forModel(MsaInstrumentModel.getInstance())
                .getLocationSourceMap(candidateSourceMap);

        // These three groups support sources in the candidate exposure.
        Sets.intersection(fDisplaySources, Sets.intersection(fExposureSources, fPrimarySources)).forEach(source ->
                fExposurePrimarySourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_PRIMARY)));
        Sets.intersection(fDisplaySources, Sets.intersection(fExposureSources, fillerOnlySources)).forEach(source ->
                fExposureFillerSourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_FILLER)));
        // Exposure sources that are neither primary nor filler are drawn in the contaminant style.
        Sets.intersection(fDisplaySources, Sets.difference(fExposureSources,
                Sets.union(fPrimarySources, fFillerSources))).forEach(source ->
                fExposureSourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_CONTAMINANT)));

        // These groups support sources not in the candidate exposure.
        Sets.intersection(fDisplaySources, Sets.difference(fPrimarySources, fExposureSources)).forEach(source ->
                fCandidatePrimarySourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.CANDIDATE_PRIMARY)));
        // Sources outside the exposure go into the group of their role, which gives their colour.
        Sets.intersection(fDisplaySources, Sets.difference(fillerOnlySources, fExposureSources)).forEach(source ->
                fCandidateFillerSourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.CANDIDATE_FILLER)));
        // Display sources that belong to no exposure, primary or filler set get the plain source
        // style.
        Sets.difference(fDisplaySources, Sets.union(fExposureSources,
                Sets.union(fPrimarySources, fFillerSources))).forEach(source ->
                fOtherSourceGroup.appendChild(
                        createSourceElement(source, MSA.getInstance().skyToMsa(source.getCoords(), fPointing),
                                AbstractShutterViewPanel.SvgSourceStyle.SOURCE)));

        // Context selection is applied only after all markers exist, so every group can be
        // matched.
        selectSourcesFromContext();

        // The collapsed view gets its own copy of the exposure set, so later changes to the
        // caller's set do not reach it.
        if (fCollapsedView != null) {
            fCollapsedView.fDisplaySources = new HashSet<>(fExposureSources);
        }
    }

    // SVG Quadrant regions

    private void createQuads() {

        // Borders
        fQuadBorderGroup = createGroup("quadBorders");
        // Borders are outline-only, so they never cover the shutter fills under them.
        fQuadBorderGroup.setAttribute("fill", "none");
        fQuadBorderGroup.setAttribute("stroke", COLOR_BORDER);
        fQuadBorderGroup.setAttribute("stroke-width", QUAD_STROKE_WIDTH + "");

        // The quads themselves
        fQuadGroup = createGroup("quads");
        // Quads are filled with the shutter-grid pattern from createShutterPattern, which must
        // already be in the document's defs.
        fQuadGroup.setAttribute("fill", "url(#shuttersPattern)");

        // createQuadElement also appends each quadrant's border to fQuadBorderGroup, so the border
        // group is filled by the same loop.
        for (QuadRegion r : MsaQuadRegionModel.getQuadRegions()) {
            Element quadElement = createQuadElement(Quadrant.getQuadrant(r.getQuadrant().getNumber()),
                    r.getTL().getDispersion(),
                    r.getTL().getSpatial(),
                    r.getSize().getDispersion(),
                    r.getSize().getSpatial(),
                    r.getOrientation().inDegrees()
            );
            fQuadGroup.appendChild(quadElement);
        }
    }

    /**
     * Builds a quadrant rectangle plus a border rectangle grown by the stroke width; the border is
     * appended directly and the quadrant is returned for the caller to place.
     */
    Element createQuadElement(Quadrant q, double disp, double spat, double sizeDisp, double sizeSpat, double angle) {

        // Add a border around the quadrant
        Element borderElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        borderElement.setAttribute("id", "q" + q + "border");
        // With QUAD_STROKE_WIDTH of 2, the border starts 1 unit before the quadrant and is 2 units
        // wider and taller, so the stroke sits outside the quadrant edge.
        borderElement.setAttribute("x", disp - (QUAD_STROKE_WIDTH / 2) + "");
        borderElement.setAttribute("y", spat - (QUAD_STROKE_WIDTH / 2) + "");
        borderElement.setAttribute("width", sizeDisp + QUAD_STROKE_WIDTH + "");
        borderElement.setAttribute("height", sizeSpat + QUAD_STROKE_WIDTH + "");
        // SVG rotate with one argument turns about the current origin, which is the same for
        // border and quadrant, so both stay aligned at any angle.
        borderElement.setAttribute("transform", String.format("rotate(%f)", angle));

        // Add the quadrant.
        Element quadElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        quadElement.setAttribute("id", "q" + q);
        quadElement.setAttribute("x", disp + "");
        quadElement.setAttribute("y", spat + "");
        quadElement.setAttribute("width", sizeDisp + "");
        quadElement.setAttribute("height", sizeSpat + "");
        quadElement.setAttribute("transform", String.format("rotate(%f)", angle));

        ((EventTarget) quadElement).addEventListener("mousemove", evt -> handleMouseMoveForQuads(evt, q), false);
        // Each quadrant's listener captures its own Quadrant, so getShutterInfo can resolve
        // hovered positions without searching.
        fQuadBorderGroup.appendChild(borderElement);
        return quadElement;
    }

    /**
     * Outlines the slit regions from the quadrant model with a thin stroke and no fill.
     */
    private void createSlits() {

        fSlitGroup = createGroup("slit");
        fSlitGroup.setAttribute("fill", "none");
        fSlitGroup.setAttribute("stroke", COLOR_BORDER);
        fSlitGroup.setAttribute("stroke-width", SLIT_STROKE_WIDTH + "");

        for (QuadRegion r : MsaQuadRegionModel.getSlits()) {
            createSlitElement(r.toString(), r.getTL().getDispersion(),
                    r.getTL().getSpatial(),
                    r.getSize().getDispersion(),
                    r.getSize().getSpatial());
        }
    }

    private void createSlitElement(String slit, double disp, double spat, double sizeDisp, double sizeSpat) {
        Element slitElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        slitElement.setAttribute("id", "slit" + slit);
        // With SLIT_STROKE_WIDTH of 0.2, each outline starts 0.1 before the slit and is 0.2
        // larger, like the quadrant borders.
        slitElement.setAttribute("x", disp - (SLIT_STROKE_WIDTH / 2) + "");
        slitElement.setAttribute("y", spat - (SLIT_STROKE_WIDTH / 2) + "");
        slitElement.setAttribute("width", sizeDisp + SLIT_STROKE_WIDTH + "");
        slitElement.setAttribute("height", sizeSpat + SLIT_STROKE_WIDTH + "");

        fSlitGroup.appendChild(slitElement);

    }

    // SVG shutter pattern

    private void createShutterPattern() {

        // The pattern goes into a defs block on the document root, so any element can reference it
        // as url(#shuttersPattern).
        Element defs = svgDoc.createElementNS("http://www.w3.org/2000/svg", "defs");

        Element shutterElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "pattern");
        Element outline = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");

        shutterElement.setAttribute("id", "shuttersPattern");
        shutterElement.setAttribute("x", "0");
        shutterElement.setAttribute("y", "0");
        shutterElement.setAttribute("width", formatString(sAvgShutterSize.getDispersion()));
        shutterElement.setAttribute("height", formatString(sAvgShutterSize.getSpatial()));
        // With objectBoundingBox units, the pattern's width and height are fractions of each
        // quad's box, so one tile equals one average shutter and the grid repeats once per shutter
        // on every quad.
        shutterElement.setAttribute("patternUnits", "objectBoundingBox");
        shutterElement.setAttribute("viewBox", String.format("0 0 %.7f %.7f", sAvgShutterSize.getDispersion(),
                sAvgShutterSize.getSpatial()));
        // The viewBox matches the tile size and aspect-ratio preservation is off, so the outline
        // rectangle fills exactly one tile even when the quad is not square.
        shutterElement.setAttribute("preserveAspectRatio", "none");

        outline.setAttribute("x", "0");
        outline.setAttribute("y", "0");
        outline.setAttribute("width", formatString(sAvgShutterSize.getDispersion()));
        outline.setAttribute("height", formatString(sAvgShutterSize.getSpatial()));
        outline.setAttribute("stroke", "gray");
        outline.setAttribute("stroke-width", formatString(SHUTTER_STROKE_WIDTH));
        outline.setAttribute("fill", "none");

        shutterElement.appendChild(outline);
        defs.appendChild(shutterElement);
        svgDoc.getDocumentElement().appendChild(defs);
    }


    // SVG basic shutters

    private static double getShutterXPosition(MsaLocation shutter) {
        Quadrant q = shutter.getQuadrant();
        QuadRegion qr = MsaQuadRegionModel.getRegion(q.getNumber());

        // Columns run right to left: a quadrant dispersion equal to getMaxRowsPerQuadrant() sits
        // at the quad's top-left x, and dispersion 1 sits (getMaxRowsPerQuadrant() - 1) widths to
        // its right. This matches the right-edge counting in getShutterInfo.
        return qr.getTL().getDispersion()
                + ((MsaDimensions.getMaxRowsPerQuadrant() - shutter.quadrantDispersion()) * getShutterWidth(q));
    }

    private static double getShutterYPosition(MsaLocation shutter) {
        Quadrant q = shutter.getQuadrant();
        QuadRegion qr = MsaQuadRegionModel.getRegion(q.getNumber());

        // Rows run top to bottom: quadrant spatial 1 is at the quad's top y, and spatial 3 is two
        // shutter heights below it.
        return qr.getTL().getSpatial() + ((shutter.quadrantSpatial() - 1) * getShutterHeight(q));
    }

    /**
     * One shutter's width, as the average dispersion fraction times this quad's dispersion size.
     */
    private static double getShutterWidth(Quadrant q) {
        return sAvgShutterSize.getDispersion() * MsaQuadRegionModel.getRegion(q.getNumber()).getSize().getDispersion();
    }

    /**
     * One shutter's height, as the average spatial fraction times this quad's spatial size.
     */
    private static double getShutterHeight(Quadrant q) {
        return sAvgShutterSize.getSpatial() * MsaQuadRegionModel.getRegion(q.getNumber()).getSize().getSpatial();
    }


    // SVG shutter group support

    private Element createShutterGroup(String id, String color, String opacity) {
        // The fill goes on the group, so each rectangle appended later inherits the colour without
        // its own attribute.
        Element group = createGroup(id);
        group.setAttribute("fill", color);
        // Every call in this class uses the two-argument form, so no fill-opacity is set.
        if (opacity != null) {
            group.setAttribute("fill-opacity", opacity);
        }
        return group;
    }

    /**
     * Convenience form with no opacity.
     */
    private Element createShutterGroup(String id, String color) {
        return createShutterGroup(id, color, null);
    }

    private void createShutterGroups() {
        fShutterOpenGroup = createShutterGroup("open-shutters", SHUTTER_COLORS.get(ShutterState.OPEN));
        fShutterStuckOpenGroup = createShutterGroup("stuck-open-shutters", SHUTTER_COLORS.get(ShutterState.STUCK_OPEN));
        fShutterStuckClosedGroup = createShutterGroup("stuck-closed-shutters", SHUTTER_COLORS.get(ShutterState.STUCK_CLOSED));
        // Stuck-closed shutters listed as conflicts get a darker fill from their own group.
        fShutterStuckClosedConflictGroup = createShutterGroup("stuck-closed-conflict-shutters", COLOR_STUCK_CLOSED_CONFLICT_SHUTTER);
    }

    /**
     * Each group is filled from MASK_COLORS by mask status.
     */
    private void createMaskGroups() {
        fMaskedGroup = createShutterGroup("masked", MASK_COLORS.get(MaskStatus.MASKED));
        fMaskStuckGroup = createShutterGroup("mask-stuck", MASK_COLORS.get(MaskStatus.MASK_STUCK));
        fMaskConflictGroup = createShutterGroup("mask-conflict", MASK_COLORS.get(MaskStatus.MASK_CONFLICT));
    }


    // SVG shutters

    private Element createShutterElement(MsaLocation loc) {

        // Makes a bare rectangle with no fill; its colour comes from the group createShutter puts
        // it in.
        Quadrant q = loc.getQuadrant();
        Element shutterElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        // The id is the location's string, which removeShutter and getElementById lookups rely on.
        shutterElement.setAttribute("id", loc.toString());
        shutterElement.setAttribute("x", getShutterXPosition(loc) + "");
        shutterElement.setAttribute("y", getShutterYPosition(loc) + "");
        shutterElement.setAttribute("width", getShutterWidth(q) + "");
        shutterElement.setAttribute("height", getShutterHeight(q) + "");
        return shutterElement;
    }

    /**
     * Sorts one non-closed shutter into its state group and, for open and stuck-open states, adds
     * a mask when asked and hands its sources to the collapsed view. For any other state the
     * rectangle is made but never attached.
     */
    void createShutter(MsaLocation loc, boolean showMasks) {

        ShutterState shutterState = getShutterConfiguration().shutterState(loc);
        Element shutterElement = createShutterElement(loc);

        // A stuck-closed shutter gets no mask and adds no sources to the collapsed view.
        if (shutterState == ShutterState.STUCK_CLOSED) {

            // The configuration's conflict list decides between the two stuck-closed groups.
            if (getShutterConfiguration().getConflicts().contains(loc)) {
                fShutterStuckClosedConflictGroup.appendChild(shutterElement);
            } else {
                fShutterStuckClosedGroup.appendChild(shutterElement);
            }

        } else if (shutterState == ShutterState.STUCK_OPEN) {

            fShutterStuckOpenGroup.appendChild(shutterElement);
            // A stuck-open shutter may clash with shutters planned to open, so it draws those
            // conflict polygons as soon as it is placed.
            addPlannedOpenConflicts(loc);

            if (showMasks) {
                createMask(loc);
            }

            if (fCollapsedView != null && doesShutterContainSource(loc)) {
                fCollapsedView.createSources(getSourcesInShutter(loc));
            }

        } else if (shutterState == ShutterState.OPEN) {

            // Open shutters get no conflict polygons here; those come from addConflicts when a
            // state changes.
            fShutterOpenGroup.appendChild(shutterElement);

            if (showMasks)
                createMask(loc);

            if (fCollapsedView != null && doesShutterContainSource(loc)) {
                fCollapsedView.createSources(getSourcesInShutter(loc));
            }

        }
    }

    /**
     * Precondition: the shutter's rectangle, if found, is a child of the open group and its mask a
     * child of the masked group, since DOM removeChild rejects a node from another parent.
     */
    void removeShutter(MsaLocation loc) {

        // Both lookups use the ids set by createShutterElement and createMask; a missing shutter
        // id makes the call do nothing, even if a mask exists.
        Element nodeToRemove = svgDoc.getElementById(loc.toString());
        Element maskToRemove = svgDoc.getElementById("mask" + loc.toString());

        if (nodeToRemove != null) {
            fShutterOpenGroup.removeChild(nodeToRemove);
            if (maskToRemove != null) fMaskedGroup.removeChild(maskToRemove);

            if (fCollapsedView != null && doesShutterContainSource(loc)) {
                fCollapsedView.removeSources(getSourcesInShutter(loc));
            }
        }
    }

    /**
     * Closed shutters are skipped before createShutter, so the universe scan only builds elements
     * for shutters that are drawn or at least tested.
     */
    private void createShutters() {
        MsaLocation.getUniverseStream()
                .filter(loc -> getShutterConfiguration().shutterState(loc) != ShutterState.CLOSED)
                .forEach(loc -> this.createShutter(loc, fShowMasks));

        // Selection in the collapsed view is applied after every open shutter has added its
        // sources.
        if (fCollapsedView != null) {
            fCollapsedView.selectSourcesFromContext();
        }
    }

    // Shutter masks

    private Element createMaskElement(MsaLocation loc, String prefix) {
        // Without a conflict model the mask is a band across the whole row; with one it follows
        // the shutters the model reports as conflicting.
        ArrayList<ShutterPoint> points;
        if (fShutterConflictModel == null) {
            points = locateMaskPoints(loc);
        } else {
            points = locateMaskPoints(loc, fShutterConflictModel);
        }
        // Each point's text ends in a space, so plain appending forms an SVG points list; trim
        // drops the final space.
        StringBuilder sb = new StringBuilder();
        for (ShutterPoint shutterPoint : points) {
            sb.append(shutterPoint.toString());
        }

        Element maskElement = svgDoc.createElementNS("http://www.w3.org/2000/svg", "polygon");
        maskElement.setAttribute("id", prefix + loc.toString());
        // The prefix ("mask" or "conflict") keeps the polygon ids apart from the shutter
        // rectangle, which uses the bare location string.
        maskElement.setAttribute("points", sb.toString().trim());
        return maskElement;
    }

    /**
     * Traces the row of loc's spatial value across columns 1 to getMaxRowsPerQuadrant() and
     * getMaxRowsPerQuadrant()+1 to getMaxRows(); only the spatial value and top y of loc are used.
     */
    private ArrayList<ShutterPoint> locateMaskPoints(MsaLocation loc) {
        ArrayList<ShutterPoint> points = new ArrayList<>();
        int spatial = loc.spatial();
        double y = getShutterYPosition(loc);

        // Starts at the top-right of column 1 and runs along the top edge to the top-left of the
        // last column in the first block.
        points.add(getTR(MsaLocation.getLocation(1, spatial)));
        points.add(getTL(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant(), spatial)));

        // The next two points bridge the gap between the column blocks at the row's top y, from
        // the x of the last column in the first block to the x of the first column in the second.
        points.add(new ShutterPoint(getShutterXPosition(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant(), spatial)), y));

        points.add(new ShutterPoint(getShutterXPosition(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant() + 1, spatial)), y));

        points.add(getTR(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant() + 1, spatial)));
        points.add(getTL(MsaLocation.getLocation(MsaDimensions.getMaxRows(), spatial)));

        // After the far end's bottom-left corner, the outline runs back along the bottom, bridges
        // the gap again at the same top y, and closes at the bottom-right of column 1.
        points.add(getBL(MsaLocation.getLocation(MsaDimensions.getMaxRows(), spatial)));

        points.add(getBR(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant() + 1, spatial)));

        points.add(new ShutterPoint(getShutterXPosition(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant() + 1, spatial)), y));

        points.add(new ShutterPoint(getShutterXPosition(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant(), spatial)), y));

        points.add(getBL(MsaLocation.getLocation(MsaDimensions.getMaxRowsPerQuadrant(), spatial)));

        points.add(getBR(MsaLocation.getLocation(1, spatial)));


        return points;
    }

    /**
     * Reduces the model's sorted conflicting shutters to the first and last shutter of each run
     * that shares a dispersion; these become the top and bottom outlines passed to shutterPoints.
     */
    private ArrayList<ShutterPoint> locateMaskPoints(MsaLocation loc, MsaShutterConflictModel<MsaLocation> shutterConflictModel) {

        List<MsaLocation> selectedTopShutters = new ArrayList<>();
        List<MsaLocation> selectedBotShutters = new ArrayList<>();

        // Get all open shutters in which a line drawn through this shutter has conflict.
        List<MsaLocation> openShuttersDownLine = shutterConflictModel.getSortedConflictingShutters(loc);
        // Remove middle dispersions so only contiguous dispersion groups are represented.

        MsaLocation lastShutter = null;
        // For sorted A(d10,s5), B(d10,s6), C(d11,s5) the loop puts A and C in the top list and B
        // in the bottom list; the final add appends C, and the reverse gives bottom [C, B].
        for (MsaLocation shutter : openShuttersDownLine) {
            if (lastShutter == null) {
                selectedTopShutters.add(shutter);
            } else if (shutter.dispersion() != lastShutter.dispersion()) {
                // If this is the start of a new group of contiguous shutters...
                selectedTopShutters.add(shutter);
                selectedBotShutters.add(lastShutter);
            }
            lastShutter = shutter;
        }
        // The last run's final shutter is added after the loop. If the model returned nothing,
        // this adds null and the top list stays empty, which shutterPoints cannot handle.
        selectedBotShutters.add(lastShutter);
        // Reversing makes the bottom outline run back the way the top came, so together the two
        // lists walk once around the polygon.
        Collections.reverse(selectedBotShutters);

        // The points are built by the helper documented below.
        return shutterPoints(selectedTopShutters, selectedBotShutters);

    }

    /**
     * Given an array of top shutters and bottom shutters, return all points required to create a mask.
     *
     * @param topShutters A sorted list of all shutters that are at the end of a conflict line starting on the top
     *                    of the conflict.
     * @param botShutters A sorted list of all shutters that are at the end of a conflict line starting on the bottom
     *                    of the conflict.
     * @return A sequential list of all points required to create a mask for this conflict with all maskable shutters
     * in every quad covered by the points.
     */
    private ArrayList<ShutterPoint> shutterPoints(List<MsaLocation> topShutters, List<MsaLocation> botShutters) {
        // Both lists need at least one entry, because their first elements are read right away.
        assert !topShutters.isEmpty();
        assert !botShutters.isEmpty();

        ArrayList<ShutterPoint> points = new ArrayList<>();

        MsaLocation prev;
        MsaLocation cur;
        // The first entry is both the starting point and the first loop item; in that first pass
        // nothing has changed, so no extra points are added.
        prev = topShutters.get(0);
        points.add(getTR(prev)); // Top of first


        // Quadrant change and spatial change are tested separately, so a step that changes both
        // adds both sets of corner points.
        for (MsaLocation topShutter : topShutters) {
            cur = topShutter;
            // On a quadrant change the outline drops to y 0 at the previous shutter's left x and
            // the current shutter's right x, so the mask covers the whole area between the two
            // quadrants.
            if (cur.quadrant() != prev.quadrant()) { // If this is a new quad
                points.add(getTL(prev)); // L of last column of previous quad
                // Extend complete to corners
                points.add(new ShutterPoint(getTL(prev).getX(), 0)); // Positive Y edge of prev quad
                points.add(new ShutterPoint(getTR(cur).getX(), 0)); // Positive Y edge of current quad
                points.add(getTR(cur)); // R of first column of current quad
            }
            // On a row change the outline steps from the previous row's top-left corner to the
            // current row's top-right corner.
            if (cur.spatial() != prev.spatial()) {
                points.add(getTL(prev)); // Top of last row
                points.add(getTR(cur)); // First column of current row
            }
            prev = cur;
        }
        // The top pass ends at the last top shutter's top-left, and the bottom pass then starts at
        // the bottom-left of the first bottom shutter, which is the same shutter when the lists
        // share an end, as in the reversed example.
        points.add(getTL(prev)); // Top left of last shutter

        // The bottom pass mirrors the top one, using bottom corners (BL and BR) in place of top
        // ones.
        prev = botShutters.get(0);
        points.add(getBL(prev));

        for (MsaLocation botShutter : botShutters) {
            cur = botShutter;
            if (cur.quadrant() != prev.quadrant()) { // If this is a new quad
                points.add(getBR(prev)); // R of last column of previous quad
                // Extend complete to corners
                points.add(new ShutterPoint(getBR(prev).getX(), 0)); // Negative Y edge of prev quad
                points.add(new ShutterPoint(getBL(cur).getX(), 0)); // Negative Y edge of current quad
                points.add(getBL(cur)); // L of first column of current quad
            }
            if (cur.spatial() != prev.spatial()) {
                points.add(getBR(prev)); // Bottom of last row
                points.add(getBL(cur)); // L of first column of current row
            }
            prev = cur;
        }
        points.add(getBR(prev)); // Bottom of last row

        return points;
    }


    /**
     * Create a mask for this shutter if it is open or stuck open.
     *
     * @param loc The MsaLocation to create a mask for.
     */
    private void createMask(MsaLocation loc) {
        // The location is rebuilt from its dispersion and spatial values before the polygon is
        // made.
        Element maskElement = createMaskElement(MsaLocation.getLocation(loc.dispersion(), loc.spatial()), "mask");

        ShutterState shutterState = getShutterConfiguration().shutterState(loc);

        // Only OPEN and STUCK_OPEN have mask groups; in any other state the built polygon is
        // discarded.
        switch (shutterState) {
            case OPEN:
                fMaskedGroup.appendChild(maskElement);
                break;
            case STUCK_OPEN:
                fMaskStuckGroup.appendChild(maskElement);
                break;
            default:
                // Do nothing.
        }
    }

    /**
     * Add conflict masks between the passed MsaLocation and every open shutter that conflicts with it.
     *
     * @param loc MsaLocation that may conflict with open shutters.
     */
    void addConflicts(MsaLocation loc) {
        // Checks every open shutter against loc, and each pair found adds a conflict polygon for
        // both shutters.
        if (fShutterConflictModel != null) {
            // Find all open shutters that conflict with this location
            MsaLocation.getUniverseStream()
                    .filter(tmpLoc -> getShutterConfiguration().shutterState(tmpLoc).isOpen())
                    .filter(tmpLoc -> fShutterConflictModel.doShuttersConflict(tmpLoc, loc))
                    .forEach(tmpLoc -> addConflict(tmpLoc, loc));
        }
    }

    /**
     * Same scan as addConflicts, but matches shutters planned to open; createShutter calls it for
     * stuck-open shutters.
     */
    void addPlannedOpenConflicts(MsaLocation loc) {
        if (fShutterConflictModel != null) {
            // Find all planned open shutters that conflict with this location
            MsaLocation.getUniverseStream()
                    .filter(tmpLoc -> getShutterConfiguration().shutterState(tmpLoc).isPlannedOpen())
                    .filter(tmpLoc -> fShutterConflictModel.doShuttersConflict(tmpLoc, loc))
                    .forEach(tmpLoc -> addConflict(tmpLoc, loc));
        }
    }

    /**
     * Add conflicting shutter masks for both given MsaLocations.
     *
     * @param loc1 Any MsaLocation open or planned open.
     * @param loc2 Any other MsaLocation open or planned open.
     */
    private void addConflict(MsaLocation loc1, MsaLocation loc2) {
        // Both polygons use the "conflict" prefix, so removeConflict can find them again by
        // location; loc2 gets a new polygon for every partner found.
        Element maskElement = createMaskElement(loc1, "conflict");
        Element maskElement2 = createMaskElement(loc2, "conflict");

        fMaskConflictGroup.appendChild(maskElement);
        fMaskConflictGroup.appendChild(maskElement2);
    }

    /**
     * Remove all current shutter conflict elements between the given MsaLocation and any open shutter. To be called
     * before state changes in the given MsaLocation.
     *
     * @param loc Any MsaLocation whose conflicting shutter masks are to be removed.
     */
    void removeConflicts(MsaLocation loc) {
        // Uses the same open-state and conflict filters as addConflicts, so it must run while the
        // configuration still shows the states those polygons were built from.
        if (fShutterConflictModel != null) {
            // Find all the open shutters that conflict with this location
            MsaLocation.getUniverseStream()
                    .filter(tmpLoc -> getShutterConfiguration().shutterState(tmpLoc).isOpen())
                    .filter(tmpLoc -> fShutterConflictModel.doShuttersConflict(tmpLoc, loc))
                    .forEach(tmpLoc -> removeConflict(tmpLoc, loc));
        }
    }

    /**
     * Looks up each polygon by its "conflict" id and removes only what it finds, so a missing
     * element is skipped rather than raising a DOM error.
     */
    private void removeConflict(MsaLocation loc1, MsaLocation loc2) {
        Element maskElement = svgDoc.getElementById("conflict" + loc1.toString());
        Element maskElement2 = svgDoc.getElementById("conflict" + loc2.toString());
        if (maskElement != null) {
            fMaskConflictGroup.removeChild(maskElement);
        }
        if (maskElement2 != null) {
            // The second location should also be found, but check just in case to prevent a potential exception
            fMaskConflictGroup.removeChild(maskElement2);
        }
    }

    /**
     * Refresh all sources, destroying all current ones and populating with the updated ones.
     */
    private void refreshSourceGroups() {
        // The order matters: old groups are detached, new empty ones made and filled, and only
        // then attached.
        deleteSourceGroups();
        createSourceGroups();
        createSources();
        appendSourceGroups();
    }


    /**
     * Changes only the pointing and source sets; shutters, masks and the configuration stay as
     * they are.
     */
    public void refreshSources(PointingAndOrient pointing, Set<? extends Source> exposureSources, Set<? extends Source> primarySources, Set<? extends Source> fillerSources, Set<? extends Source> displaySources) {
        fPointing = pointing;
        fExposureSources = exposureSources;
        fPrimarySources = primarySources;
        fFillerSources = fillerSources;
        fDisplaySources = displaySources;

        // The fields are set before the change is queued, so the lambda rebuilds from the new
        // values.
        makeChange(() -> {
            refreshSourceGroups();
            scaleSources();
            if (fCollapsedView != null) {
                // After createSources has rebuilt fShutterSourceMap for the new pointing, the
                // sources in every open shutter are gathered and handed to the collapsed view in
                // place of its old set.
                Set<Source> sourcesFromOpenShutters = new HashSet<>();
                MsaLocation.getUniverseStream()
                        .filter(loc -> getShutterConfiguration().shutterState(loc).isOpen())
                        .filter(this::doesShutterContainSource)
                        .forEach(loc -> sourcesFromOpenShutters.addAll(getSourcesInShutter(loc)));

                fCollapsedView.cleanAndRefreshSvg(pointing, sourcesFromOpenShutters);
            }
        });
    }

    /**
     * Detaches the four shutter-state groups from the shift group; the fields still hold the old
     * elements until createShutterGroups replaces them.
     */
    private void deleteShutterGroups() {
        fShiftGroup.removeChild(fShutterOpenGroup);
        fShiftGroup.removeChild(fShutterStuckOpenGroup);
        fShiftGroup.removeChild(fShutterStuckClosedGroup);
        fShiftGroup.removeChild(fShutterStuckClosedConflictGroup);
    }

    /**
     * Removes the three mask groups, and the conflict polygons inside them, in one step.
     */
    private void deleteMaskGroups() {
        fShiftGroup.removeChild(fMaskedGroup);
        fShiftGroup.removeChild(fMaskStuckGroup);
        fShiftGroup.removeChild(fMaskConflictGroup);
    }

    /**
     * Replaces every input, then in one change rebuilds all dynamic layers, refits the view and
     * optionally runs postUpdate once the update is complete. The static quads, borders, slits and
     * pattern are kept.
     */
    public void cleanAndRefreshSvg(MptUIContext context, Config config, MsaShutterConflictModel shutterConflictModel, ConfigurationMetaData metaData, PointingAndOrient pointing, Set<? extends Source> exposureSources, Set<? extends Source> primarySources, Set<? extends Source> fillerSources, Set<? extends Source> displaySources, Runnable postUpdate) {
        setContext(context);
        setShutterConfiguration(config != null ? config : (Config) MSA.getInstance().getConfiguration(null));
        fShutterConflictModel = shutterConflictModel;
        fMetaData = metaData;
        fPointing = pointing;
        fExposureSources = exposureSources;
        fPrimarySources = primarySources;
        fFillerSources = fillerSources;
        fDisplaySources = displaySources;

        // The collapsed view is cleared first, so sources that createShutters hands over go into
        // an empty view.
        makeChange(() -> {
            if (fCollapsedView != null) {
                fCollapsedView.cleanAndRefreshSvg(context, pointing);
            }

            // Clear, populate, append must run in this order: the append methods insert before
            // fQuadGroup, which the clear step leaves in place.
            clearDynamicElements();
            populateDynamicElements();
            appendDynamicGroups();

            // Refits the panel so a changed document still fits the canvas.
            onRenderingReady();

            if (fCollapsedView != null) {
                // Make sure the new views are refreshed before updating scales and canvas for the collapsed view.
                fCollapsedView.updateScalesAfterZoom();
            }

            // A null postUpdate skips scheduling; the shorter overloads always pass null.
            if (postUpdate != null) {
                whenUpdateComplete(postUpdate);
            }
        });
    }

    /**
     * Same full refresh with nothing to run afterwards.
     */
    public void cleanAndRefreshSvg(MptUIContext context, Config config, MsaShutterConflictModel shutterConflictModel, ConfigurationMetaData metaData, PointingAndOrient pointing, Set<? extends Source> exposureSources, Set<? extends Source> primarySources, Set<? extends Source> fillerSources, Set<? extends Source> displaySources) {
        cleanAndRefreshSvg(context, config, shutterConflictModel, metaData, pointing, exposureSources, primarySources, fillerSources, displaySources, null);
    }

    /**
     * Swaps only the configuration and keeps the current context, conflict model, metadata,
     * pointing and source sets.
     */
    public void cleanAndRefreshSvg(Config config) {
        cleanAndRefreshSvg(getContext(), config, fShutterConflictModel, fMetaData, fPointing, fExposureSources, fPrimarySources, fFillerSources, fDisplaySources, null);
    }

    /**
     * Replaces the open-shutter group with an empty one; reinserting it before the stuck-open
     * group keeps the order set up by appendShutterGroups.
     */
    void clearShutterOpenGroup() {
        fShiftGroup.removeChild(fShutterOpenGroup);
        fShutterOpenGroup = createShutterGroup("open-shutters", SHUTTER_COLORS.get(ShutterState.OPEN));
        // Precondition: the stuck-open group is attached to the shift group, otherwise
        // insertBefore has no reference node there.
        fShiftGroup.insertBefore(fShutterOpenGroup, fShutterStuckOpenGroup);
    }

    /**
     * Empties the masked and conflict-mask groups but keeps the stuck-mask group and its polygons.
     */
    void clearMaskedGroup() {
        fShiftGroup.removeChild(fMaskedGroup);
        fShiftGroup.removeChild(fMaskConflictGroup);

        fMaskedGroup = createShutterGroup("masked", MASK_COLORS.get(MaskStatus.MASKED));
        fMaskConflictGroup = createShutterGroup("mask-conflict", MASK_COLORS.get(MaskStatus.MASK_CONFLICT));

        // Inserting masked before mask-stuck and conflict before the open shutters gives back the
        // original order: masked, mask-stuck, mask-conflict, open.
        fShiftGroup.insertBefore(fMaskedGroup, fMaskStuckGroup);
        fShiftGroup.insertBefore(fMaskConflictGroup, fShutterOpenGroup);
    }

    /**
     * The pattern must come before the quads that reference it, and the shift group before
     * anything is appended to it.
     */
    private void populateStaticElements() {
        createShutterPattern();
        createShiftGroup();
        createQuads();
        createSlits();
    }

    /**
     * Only the dynamic groups are detached; quads, borders and slits stay, along with their mouse
     * listeners.
     */
    private void clearDynamicElements() {
        deleteSourceGroups();
        deleteMaskGroups();
        deleteShutterGroups();
    }

    /**
     * Add all components needed to populate the model.
     */
    private void populateDynamicElements() {
        // Sources come first because createSources rebuilds fShutterSourceMap, which
        // createShutters reads to hand sources to the collapsed view.
        createSourceGroups();
        createSources();

        // Both group kinds must exist before createShutters, which appends shutters, masks and
        // conflict polygons to them.
        createShutterGroups();
        createMaskGroups();
        createShutters();
    }

    /**
     * Builds the whole document from scratch; static elements must exist before appendGroups
     * places the dynamic groups relative to fQuadGroup.
     */
    public void populateSvgDocument() {
        populateStaticElements();
        populateDynamicElements();
        appendGroups();
    }

    // Shutter element utilities

    ShutterPoint getTL(MsaLocation loc) {
        // The top-left corner is the raw rectangle position, so it uses the same column and row
        // order as createShutterElement.
        double x = getShutterXPosition(loc);
        double y = getShutterYPosition(loc);
        return new ShutterPoint(x, y);
    }

    /**
     * Adds one shutter width of this quadrant to the x position.
     */
    ShutterPoint getTR(MsaLocation loc) {
        double x = getShutterXPosition(loc) + getShutterWidth(loc.getQuadrant());
        double y = getShutterYPosition(loc);
        return new ShutterPoint(x, y);
    }

    /**
     * SVG y grows downward, so the bottom corners add one shutter height.
     */
    ShutterPoint getBL(MsaLocation loc) {
        double x = getShutterXPosition(loc);
        double y = getShutterYPosition(loc) + getShutterHeight(loc.getQuadrant());
        return new ShutterPoint(x, y);
    }

    /**
     * Offset by one shutter width and one shutter height from the top-left.
     */
    ShutterPoint getBR(MsaLocation loc) {
        double x = getShutterXPosition(loc) + getShutterWidth(loc.getQuadrant());
        double y = getShutterYPosition(loc) + getShutterHeight(loc.getQuadrant());
        return new ShutterPoint(x, y);
    }

    // Interior class for shutter mask polygon points
    private static class ShutterPoint {
        /**
         * A plain coordinate pair; only toString, getX and the y-zero points in shutterPoints read
         * it.
         */
        private double x;
        private double y;

        ShutterPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        double getX() {
            return x;
        }

        double getY() {
            return y;
        }

        @Override
        public String toString() {
            // Writes "x,y " with seven decimals, so (1.5, 2) becomes "1.5000000,2.0000000 ", ready
            // to append to a points list.
            return String.format("%.7f", getX()) + ',' + String.format("%.7f", getY()) + ' ';
        }
    }

}
