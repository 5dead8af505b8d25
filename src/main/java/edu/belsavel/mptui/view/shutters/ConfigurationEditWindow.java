package edu.belsavel.mptui.view.shutters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.mptui.view.ManualConfigurationFormBuilder;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits a modifiable configuration. Saving only sets update/create flags on the manual
 * configuration model and hides the window; the configuration itself is not written here.
 */
public class ConfigurationEditWindow extends AbstractConfigurationWindow implements TinaActionPerformer {
    private static final String SAVE_MESSAGE = "Would you like to update the existing configuration or create a new one?" +
            "\n\nUpdating the configuration will affect all exposures in this observation currently using it.";
    private static final String NAME_MESSAGE = "Please enter a new configuration name";

    /**
     * Manual configuration created based on a configuration.
     */
    private final CosiObject<ManualConfigurationModel> fConfigurationModel = new CosiObject<>();

    /**
     * Modifiable configuration we are attempting to edit.
     */
    private Configuration.ModifiableConfiguration fConfiguration;

    /**
     * Controller used for model updates.
     */
    private TinaController fController;

    /**
     * UI context the shutter panels are built from.
     */
    private MptUIContext fContext;

    /**
     * Container for the values of our {@link ManualConfigurationModel}.
     */
    private Component fForm;
    private ManualConfigurationFormBuilder fBuilder;

    private final JButton fCancelButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }), AnalyticsTracker.Category.FE);

    private final JButton fSaveButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Save") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A save without a name is refused.
            if (fConfigurationModel.get().getName() == null || fConfigurationModel.get().getName().isEmpty()) {
                TinaOptionPane.showMessageDialog(getParent(), NAME_MESSAGE);
                return;
            }

            boolean allowUpdate = fConfigurationModel.get().allowUpdateConfig();

            // When updating is not allowed, the dialog is skipped and the choice is forced to 1,
            // which means Create. The indices 0, 1 and 2 follow the order of the option array.
            int choice = !allowUpdate ? 1 : TinaOptionPane.showOptionDialog(getParent(), SAVE_MESSAGE, "Save Configuration",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                    new String[] {"Update", "Create", "Cancel"}, "Cancel");

            // OptionDialog returns -1 if the dialog is closed without selecting an option, so treat that as "Cancel."
            switch (choice) {
                case -1:
                case 2:
                    break;
                case 0:
                    fConfigurationModel.get().setUpdateConfig(true);
                    setVisible(false);
                    break;
                case 1:
                    fConfigurationModel.get().setCreateConfig(true);
                    setVisible(false);
                    break;
                default:
                    throw new IllegalStateException(choice + " isn't a legal return from showOptionDialog.");
            }
        }
    }), AnalyticsTracker.Category.FE);

    public ConfigurationEditWindow() {
        super("Configuration Editor");
        // Placeholder model so the form can be built before configureAndDisplay supplies the real
        // one.
        fConfigurationModel.set(new ManualConfigurationModel());

        // Initialize the form builder and get the form for this window.
        fBuilder = new ManualConfigurationFormBuilder();
        fForm = fBuilder.getForm(fConfigurationModel.get(), this);

        // Create a new panel to house the form and the save/cancel buttons and bottom align it.
        Box buttonPanel = Box.createHorizontalBox();
        // The glue pushes the form and buttons to the right edge.
        buttonPanel.add(Box.createGlue());
        buttonPanel.add(fForm);
        buttonPanel.add(fCancelButton);
        buttonPanel.add(fSaveButton);

        fRootPanel.add(buttonPanel, BorderLayout.PAGE_END);

        setMinimumSize(new Dimension(930, 600));

        Cosi.completeInitialization(this, ConfigurationEditWindow.class);
    }

    @Override
    public void performAction(TinaAction action) {
        action.performAction(fController);
    }

    @Override
    protected PointingAndOrient getPointing() {
        PointingAndOrient inputPointing;
        MsaCoords coords;
        Optional<Double> dispersion;
        Optional<Double> spatial;

        // Pull our arcsec offsets.
        ManualConfigurationModel config = fConfigurationModel.get();
        dispersion = Optional.ofNullable(config.getDispersionOffset());
        spatial = Optional.ofNullable(config.getSpatialOffset());

        // Detect if we're unable to determine which pointing to utilize.
        if (fPointing == null) { return null; }

        // If the pointing is not null, translate it to the entered
        // MSA coords (if valid).
        inputPointing = fPointing;
        if (config.getCoords() != null) {
            coords = MsaCoords.fromCoords(config.getCoords());
            inputPointing = inputPointing.translatedTo(MSA.getInstance(), coords);
        }

        // Compute a modified pointing to represent the entered offset.
        if (dispersion.isPresent() || spatial.isPresent()) {
            // Get the pointing for the entered shutter offset.
            MsaCoords offsetCoords = MSA.getInstance().getPointingForShutterOffset(
                    dispersion.orElse(0.0), spatial.orElse(0.0), inputPointing);
            inputPointing = inputPointing.translatedTo(MSA.getInstance(), offsetCoords);
        }

        return inputPointing;
    }

    /**
     * Loads the shutter edit panel
     */
    private void loadShutterEditPanel() {
        // The first call builds the panel and shows the window at once. Later calls reuse it and
        // show the window only after the refresh completes.
        if (fSvgPanel == null) {
            fSvgPanel = new ShutterEditPanel(fContext, fConfiguration, fShutterConflictModel, fMetaData, getPointing(),
                    fExposureSources, fPrimarySources, fFillerSources, fDisplaySources, true, true, true);
            fCollapsedPanel = fSvgPanel.getCollapsedView();
            setVisible(true);
        } else {
            fSvgPanel.cleanAndRefreshSvg(fContext, fConfiguration, fShutterConflictModel, fMetaData, getPointing(),
                    fExposureSources, fPrimarySources, fFillerSources, fDisplaySources, () -> { setVisible(true); });
        }
    }

    public void configureAndDisplay(
            MptUIContext context,
            Configuration.ModifiableConfiguration configuration,
            PlannedExposure exposure,
            PointingAndOrient pointing,
            SourceCatalog primaryCatalog,
            SourceCatalog fillerCatalog,
            Collection<SourceCatalog> catalogs,
            MsaShutterConflictModel conflictModel,
            MsaSweetSpot margin,
            ManualConfigurationModel model) {
        // Retrieve our context and configuration.
        fContext = context;
        // Only the configuration is required. A null exposure or catalog leaves the matching
        // sources empty and the metadata null.
        fConfiguration = Preconditions.checkNotNull(configuration);

        // Retrieve our exposure.
        fExposure = exposure;

        // Retrieve our conflict model.
        fShutterConflictModel = conflictModel;

        // Get metadata information for our helper methods (shutter quad). Can be null.
        fMetaData = fExposure != null ? fExposure.getMetaData() : null;

        // Retrieve our pointing, then our manual configuration model: its constraint reads the
        // base pointing only once there is a pointing.
        fPointing = pointing;
        fConfigurationModel.set(model);

        // Compute lists of Source objects that our exposure cares about.
        fExposureSources = fExposure != null ? fExposure.getTargetSet() : ImmutableSet.of();
        fPrimarySources = primaryCatalog != null ? primaryCatalog.getCandidates() : ImmutableSet.of();
        fFillerSources = fillerCatalog != null ? fillerCatalog.getCandidates() : ImmutableSet.of();
        // Display starts with just the exposure's targets.
        fDisplaySources = fExposureSources;

        // This must run before fSvgPanel and fCollapsedPanel are used below, because the first
        // call creates them.
        loadShutterEditPanel();

        // Create the panel holding the shutter view.
        JPanel shutterPanel = new JPanel(new BorderLayout());
        shutterPanel.add(fSvgPanel, BorderLayout.CENTER);

        // Create catalog selections and add them below the shutter view.
        JPanel sourcePanel = createSourceCatalogSelection(catalogs);
        fScroll.setViewportView(sourcePanel);
        shutterPanel.add(fScroll, BorderLayout.PAGE_END);

        fCollapsedPanel.setMarginSelection(margin);
        JPanel collapsedPanel = new JPanel(new BorderLayout());
        collapsedPanel.add(fCollapsedPanel, BorderLayout.CENTER);

        // Cleared so repeated calls don't add the same views again.
        fMainPanel.removeAll();
        fMainPanel.add(shutterPanel, SHUTTERS);
        fMainPanel.add(collapsedPanel, COLLAPSED);
        // The first call has shown the window already, so the views added now are laid out anew.
        fMainPanel.revalidate();
        setTitle(fConfigurationModel.get().getName());

        // Rebuilds the form against the model just set.
        fForm = fBuilder.getForm(fConfigurationModel.get(), this);
    }

    @CosiConstraint
    private void refreshPointing() {
        PointingAndOrient pointing = getPointing();

        // The pointing is always computed, but the sources are only refreshed while the window is visible.
        if (isVisible()) {
            fSvgPanel.refreshSources(pointing, fExposureSources, fPrimarySources, fFillerSources, fDisplaySources);
        }
    }

}
