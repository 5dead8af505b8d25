/*
 * Lets the user change a modifiable MSA shutter configuration from its drawing. The configuration
 * state always changes first, and the drawing follows. Each quadrant's SVG element gets a click
 * listener. A plain click flips the clicked shutter between open and closed, and a control-click
 * flips every eligible shutter in the same dispersion row. Single and row edits write the new
 * states, then hand the matching drawing and conflict updates to makeChange as one step, then set
 * the status label. Import and open-all change many states and rebuild the whole drawing.
 * Close-all empties the open-shutter and masked groups instead.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.jwst.msa.instrument.MsaDimensions;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.apache.batik.dom.events.DOMMouseEvent;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGLocatable;

/**
 * A shutter view that can edit the configuration. Clicks on a quadrant open or close shutters, and
 * with its controls shown the panel adds import, open-all and close-all buttons.
 */
public class ShutterEditPanel extends ShutterViewPanel<Configuration.ModifiableConfiguration> {

    /**
     * Opens a file chooser with no extension filters. Only an approved choice is read, through
     * ConfigurationIO with the shared instrument model.
     */
    private final JButton fImportCsvButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Import CSV") {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
            int userResponse = TinaFileChooser.showOpenDialog(new FileExtensionFilter[0], "Import MPT Configuration(s)");
            if (userResponse == JFileChooser.APPROVE_OPTION) {
                final File file = TinaFileChooser.getSelectedFile();
                try {
                    final Configuration.ModifiableConfiguration importedConfiguration = ConfigurationIO.importConfiguration(file, MsaInstrumentModel.getInstance());
                    getShutterConfiguration().setShutters(importedConfiguration);
                    // The drawing is rebuilt from this configuration, which now holds the imported
                    // states, so shutters from before the import are not left drawn and later
                    // edits still change it.
                    cleanAndRefreshSvg(getShutterConfiguration());
                } catch (IOException e) {
                    // If reading fails, setShutters is never reached, so the displayed
                    // configuration stays unchanged. Here this is the anonymous action, used as
                    // the log source.
                    MessageLogger.getInstance().writeError(this, "Error reading csv file.", false, e);
                    TinaOptionPane.showMessageDialog(null, "Failed importing configuration from " + file);
                }
            }
        }
    }), AnalyticsTracker.Category.FE);

    private final JButton fCloseAllShuttersButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Close all") {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
            closeAllShutters();
        }
    }), AnalyticsTracker.Category.FE);

    private final JButton fOpenAllShuttersButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Open all") {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
            openAllShutters();
        }
    }), AnalyticsTracker.Category.FE);

//    ===============================  INSTANCE  ====================================

    public ShutterEditPanel(
            MptUIContext pContext,
            Configuration.ModifiableConfiguration pConfiguration,
            MsaShutterConflictModel pConflictModel,
            ConfigurationMetaData pConfigurationMetaData,
            PointingAndOrient pPointingAndOrient,
            Set<? extends Source> pExposureSources,
            Set<? extends Source> pPrimarySources,
            Set<? extends Source> pFillerSources,
            Set<? extends Source> pDisplaySources,
            boolean pShowCollapsedView,
            boolean pShowControls,
            boolean pShowMasks
    ) {
        super(pContext, pConfiguration, pConflictModel, pConfigurationMetaData, pPointingAndOrient, pExposureSources, pPrimarySources, pFillerSources, pDisplaySources, pShowCollapsedView, pShowControls, pShowMasks);

        // Every read and write in this class goes through getShutterConfiguration, so this is the
        // object that all edits change.
        setShutterConfiguration(pConfiguration);

        // The three buttons are always built as fields but are added to the controls row only when
        // controls are shown. Without them, clicks remain the only way to edit.
        if (pShowControls) {
            fControls.add(fImportCsvButton);
            fControls.add(fOpenAllShuttersButton);
            fControls.add(fCloseAllShuttersButton);
        }

        Cosi.completeInitialization(this, ShutterEditPanel.class);
    }

    // When creating svg for each quad, add listener to handle mouse click events and toggle shutter states accordingly.
    @Override
    Element createQuadElement(Quadrant pQuadrant, double pX, double pY, double pWidth, double pHeight, double pAngle) {
        // The listener added next captures pQuadrant in its lambda, so each click handler knows
        // which quadrant the click came from. Passing false registers it for the target and
        // bubbling phases, not for capture.
        final Element quadElement = super.createQuadElement(pQuadrant, pX, pY, pWidth, pHeight, pAngle);

        ((EventTarget) quadElement).addEventListener("customclick", (event -> handleMouseClickForQuads(event, pQuadrant)), false);

        return quadElement;
    }

    /**
     * Synchronized on the panel, so clicks are handled one at a time. The event must be a
     * DOMMouseEvent whose target is an SVGLocatable, because both are cast without a check.
     */
    private synchronized void handleMouseClickForQuads(Event event, Quadrant quadrant) {
        final DOMMouseEvent mouseEvent = (DOMMouseEvent) event;

        final SVGLocatable target = (SVGLocatable) event.getTarget();
        final MsaLocation targetLocation = getShutterInfo(mouseEvent, target, quadrant);

        // The click could not be mapped to a shutter location, so nothing changes.
        if (targetLocation == MsaLocation.INVALID_LOCATION) {
            return;
        }
        final ShutterState pointState = getShutterConfiguration().shutterState(targetLocation);

        // Only toggle an open or closed shutter -- not one that's part of a shutter slitlet
        if (pointState == ShutterState.OPEN || pointState == ShutterState.CLOSED) {
            // With Ctrl held, the whole row flips to the opposite of the clicked shutter's state.
            // If that transition is not allowed, the click does nothing.
            if (mouseEvent.getCtrlKey()) { // Toggle states of all shutters in the line
                // return if the point is not toggled to a valid next state
                final ShutterState nextState;
                if (pointState == ShutterState.OPEN && pointState.canTransitionTo(ShutterState.CLOSED)) {
                    nextState = ShutterState.CLOSED;
                } else if (pointState == ShutterState.CLOSED && pointState.canTransitionTo(ShutterState.OPEN)) {
                    nextState = ShutterState.OPEN;
                } else {
                    return;
                }

                List<MsaLocation> locationsInLine = new ArrayList<>();
                // Columns run from 1 up to and including getMaxColumns, at the clicked shutter's
                // dispersion index. The clicked shutter is in this row, so it gets flipped along
                // with the rest.
                for (int i = 1; i <= MsaDimensions.getMaxColumns(); i++) {
                    final MsaLocation nextLocation = MsaLocation.getLocation(targetLocation.dispersion(), i);
                    final ShutterState existingState = getShutterConfiguration().shutterState(nextLocation);

                    // Keeps only valid locations that are not already in nextState and can reach
                    // it. Example: the clicked shutter is OPEN, so nextState is CLOSED. Shutters
                    // already CLOSED or in slitlet states are skipped, and open shutters that may
                    // close are collected.
                    if (nextLocation.isValid() && existingState != nextState && existingState.canTransitionTo(nextState)) {
                        locationsInLine.add(nextLocation);
                    }
                }

                // The clicked shutter's own state is passed, not nextState, and
                // toggleShutterStates works out the direction from it again. An empty list still
                // runs makeChange and sets a status of "[]".
                toggleShutterStates(locationsInLine, pointState);
            } else { // Toggle single shutter.
                toggleShutterState(targetLocation, pointState);
            }

        }
    }


    /**
     * Maps the current state to its opposite. Any state other than OPEN or CLOSED, or a transition
     * that is not allowed, leaves everything unchanged.
     */
    private void toggleShutterState(MsaLocation pTargetLocation, ShutterState pPointState) {
        if (pPointState == ShutterState.CLOSED && pPointState.canTransitionTo(ShutterState.OPEN)) {
            openShutter(pTargetLocation);
        } else if (pPointState == ShutterState.OPEN && pPointState.canTransitionTo(ShutterState.CLOSED)) {
            closeShutter(pTargetLocation);
        }
    }

    private void toggleShutterStates(List<MsaLocation> pLocations, ShutterState pPointState) {
        if (pPointState == ShutterState.CLOSED && pPointState.canTransitionTo(ShutterState.OPEN)) {
            openShutters(pLocations, true); // Animate when opening shutters individually by control-click
        } else if (pPointState == ShutterState.OPEN && pPointState.canTransitionTo(ShutterState.CLOSED)) {
            closeShutters(pLocations);
        }
    }

    /**
     * The new state is stored before makeChange gets the drawing work, which draws the shutter,
     * adds its conflicts and rescales the collapsed view if one exists. The status label is set
     * afterwards.
     */
    private void openShutter(MsaLocation pPointLocation) {
        getShutterConfiguration().shutterState(pPointLocation, ShutterState.OPEN);
        makeChange(() -> {
            createShutter(pPointLocation, true);
            addConflicts(pPointLocation);
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });
        fStatusLabel.setText("Opened shutter " + pPointLocation.toString());
    }

    /**
     * Mirror of openShutter: the state is stored, then the drawing and conflicts for that location
     * are removed in one makeChange.
     */
    private void closeShutter(MsaLocation pPointLocation) {
        getShutterConfiguration().shutterState(pPointLocation, ShutterState.CLOSED);
        makeChange(() -> {
            removeShutter(pPointLocation);
            removeConflicts(pPointLocation);
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });
        fStatusLabel.setText("Closed shutter " + pPointLocation.toString());
    }

    /**
     * All states are written first, then a single makeChange draws every shutter and updates the
     * collapsed view's scales once, not once per shutter. Only the control-click path calls this,
     * and it passes true for pAnimate.
     */
    private void openShutters(List<MsaLocation> pPointLocations, boolean pAnimate) {
        pPointLocations.forEach(p -> getShutterConfiguration().shutterState(p, ShutterState.OPEN));
        makeChange(() -> {
            pPointLocations.forEach(p -> {
                createShutter(p, pAnimate);
                addConflicts(p);
            });
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });
        fStatusLabel.setText("Opened shutters " + pPointLocations.toString());
    }

    /**
     * Works like openShutters, writing every state and then removing all drawings and conflicts in
     * one makeChange. There is no animation flag.
     */
    private void closeShutters(List<MsaLocation> pPointLocations) {
        pPointLocations.forEach(p -> getShutterConfiguration().shutterState(p, ShutterState.CLOSED));
        makeChange(() -> {
            pPointLocations.forEach(p -> {
                removeShutter(p);
                removeConflicts(p);
            });
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });
        fStatusLabel.setText("Closed shutters " + pPointLocations.toString());
    }

    /**
     * Draws on every location from getUniverseStream, keeping those that are CLOSED and allowed to
     * open. The list is collected before any state is written, so the filters never read states
     * that are changing.
     */
    private void openAllShutters() {
        final List<MsaLocation> openLocations = MsaLocation
                .getUniverseStream()
                .filter(l -> getShutterConfiguration().shutterState(l) == ShutterState.CLOSED)
                .filter(l -> getShutterConfiguration().shutterState(l).canTransitionTo(ShutterState.OPEN))
                .collect(Collectors.toList());
        // The states are written first, then the whole drawing is rebuilt once: drawing each
        // shutter with its conflicts would compare every pair of shutters.
        openLocations.forEach(l -> getShutterConfiguration().shutterState(l, ShutterState.OPEN));
        // Called directly rather than through makeChange, and rebuilt from the configuration,
        // which now holds the new open states.
        cleanAndRefreshSvg(getShutterConfiguration());
        fStatusLabel.setText("Opened all shutters");
    }

    private void closeAllShutters() {
        // Collects the open shutters that may close before writing any state. Shutters in slitlet
        // states keep their state.
        MsaLocation.getUniverseStream()
                .filter(l -> getShutterConfiguration().shutterState(l) == ShutterState.OPEN)
                .filter(l -> getShutterConfiguration().shutterState(l).canTransitionTo(ShutterState.CLOSED))
                .collect(Collectors.toList())
                .forEach(l -> getShutterConfiguration().shutterState(l, ShutterState.CLOSED));
        // Instead of removing each shutter one by one, empties the open-shutter and masked groups
        // and refreshes the collapsed view, if one exists, in a single makeChange.
        makeChange(() -> {
            if (fCollapsedView != null) {
                fCollapsedView.cleanAndRefreshSvg();
            }
            clearShutterOpenGroup();
            clearMaskedGroup();
        });
        fStatusLabel.setText("Closed all shutters");
    }
}
