package edu.belsavel.mptui.view.shutters;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.mptui.api.MptUIContext;

import java.awt.BorderLayout;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JPanel;

/**
 * Read-only view of a planned configuration. Its drivers are shown as primary sources and its
 * fillers as filler sources.
 */
public class ConfigurationViewWindow extends AbstractConfigurationWindow {
    private MptUIContext fContext;
    private PlannedConfiguration fConfiguration;

    ConfigurationViewWindow() {
        super("Configuration Viewer");

        Cosi.completeInitialization(this, ConfigurationViewWindow.class);
    }

    /**
     * @return fConfiguration.
     */
    public PlannedConfiguration getConfiguration() {
        return fConfiguration;
    }

    /**
     * Loads the shutter view panel.
     */
    private void loadShutterViewPanel() {
        if (fSvgPanel == null) {
            // The exposure's targets double as the displayed sources.
            fSvgPanel = new ShutterViewPanel<>(fContext, fConfiguration.getShutterConfig(),
                    fShutterConflictModel, fMetaData, fPointing, fExposureSources, fPrimarySources,
                    fFillerSources, fExposureSources, true, true, true);
            fCollapsedPanel = fSvgPanel.getCollapsedView();
            setVisible(true);
        } else {
            fSvgPanel.cleanAndRefreshSvg(fContext, fConfiguration.getShutterConfig(),
                    fShutterConflictModel, fMetaData, fPointing, fExposureSources, fPrimarySources,
                    fFillerSources, fExposureSources, () -> { setVisible(true); });
        }
    }

    /**
     * Configures and displays our {@link ConfigurationViewWindow}.
     */
    public void configureAndDisplay(MptUIContext context, Plan plan, PlannedConfiguration configuration, PlannedExposure exposure) {
        // Retrieve our context, configuration and exposure.
        fContext = context;
        // The configuration and exposure are required; the plan is used without a null check.
        fConfiguration = Preconditions.checkNotNull(configuration);
        fExposure = Preconditions.checkNotNull(exposure);

        fMetaData = fExposure.getMetaData();
        fPointing = fExposure.getPointingAndOrient();

        // Compute lists of Source objects that our exposure cares about.
        fExposureSources = fExposure.getTargetSet();
        fPrimarySources = fConfiguration.getDrivers();
        fFillerSources = fConfiguration.getFillers();

        // Compute the shutter conflict model for the specification that
        // generated the given plan.
        Optional<PlannerSpecification> specification = Optional.ofNullable(plan.getPlannerSpecification());
        // No specification on the plan leaves the conflict model null.
        fShutterConflictModel = specification.map(spec -> MsaInstrumentModel.getInstance()
                .makeShutterConflictModel(spec))
                .orElse(null);

        // Must run before fCollapsedPanel is used, because the first call creates it.
        loadShutterViewPanel();

        // Set the collapsed panel to match the plan. It doesn't update itself.
        specification.map(PlannerSpecification::getSlitSpecification)
                .map(SlitletSpecification::getSweetSpot)
                .ifPresent(sweetSpot -> fCollapsedPanel.setMarginSelection(sweetSpot));

        // Create the panel holding the shutter view.
        JPanel shutterPanel = new JPanel(new BorderLayout());
        shutterPanel.add(fSvgPanel, BorderLayout.CENTER);

        // Create catalog selections and add them below the shutter view.
        JPanel sourcePanel = createSourceCatalogSelection(fContext.getCandidateSets()
                .stream()
                .filter(catalog -> catalog.getCatalog().equals(plan.findCatalog()))
                .collect(Collectors.toList()));
        fScroll.setViewportView(sourcePanel);
        shutterPanel.add(fScroll, BorderLayout.PAGE_END);

        JPanel collapsedPanel = new JPanel(new BorderLayout());
        collapsedPanel.add(fCollapsedPanel, BorderLayout.CENTER);

        fMainPanel.removeAll();
        fMainPanel.add(shutterPanel, SHUTTERS);
        fMainPanel.add(collapsedPanel, COLLAPSED);
        // The first call has shown the window already, so the views added now are laid out anew.
        fMainPanel.revalidate();
        setTitle(fExposure.getName());
    }

}
