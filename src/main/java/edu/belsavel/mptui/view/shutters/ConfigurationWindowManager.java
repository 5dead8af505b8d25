/*
 * Hands out the windows that show or edit shutter configurations, caps how many of each kind
 * exist, and reuses windows instead of always building new ones. One lazily created instance
 * serves all callers, and the two window lists are static, so every caller shares the same pool.
 * Each show method asks a private getter for a window, and the getter reuses a matching or hidden
 * window, creates one below the cap, or warns the user and returns null. On null the show method
 * does nothing.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.ArrayList;
import java.util.Collection;

public class ConfigurationWindowManager {
    /**
     * Created on the first getInstance call and kept for the rest of the run.
     */
    private static ConfigurationWindowManager INSTANCE = null;
    /**
     * Windows are added here but never removed. A hidden window stays in the list and is treated
     * as free for reuse.
     */
    private static final ArrayList<ConfigurationViewWindow> sViewWins = new ArrayList<ConfigurationViewWindow>();
    private static final ArrayList<ConfigurationEditWindow> sEditWins = new ArrayList<ConfigurationEditWindow>();
    /**
     * The cap applies to each list separately, so up to two view windows and two edit windows can
     * exist at once.
     */
    private static final int MAX_WINS = 2;

    /**
     * Synchronized so that two threads calling this first at the same moment still end up sharing
     * one instance.
     */
    public static synchronized ConfigurationWindowManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigurationWindowManager();
        }
        return INSTANCE;
    }

    public void showViewWindow(
            MptUIContext context,
            Plan plan,
            PlannedConfiguration configuration,
            PlannedExposure exposure
    ) {
        // A null result means the cap was reached and the user has already been warned, so nothing
        // else happens.
        ConfigurationViewWindow confWindow = getViewWindow(configuration, exposure);
        if (confWindow != null) {
            // A visible window is only raised and focused, keeping its current contents. Any other
            // window gets the new plan, configuration and exposure before it is shown.
            if (confWindow.isVisible()) {
                confWindow.toFront();
                confWindow.requestFocus();
            } else {
                confWindow.configureAndDisplay(context, plan, configuration, exposure);
            }
        }
    }

    public void showEditWindow(
            MptUIContext context,
            Configuration.ModifiableConfiguration configuration,
            PlannedExposure exposure,
            PointingAndOrient pointingAndOrient,
            SourceCatalog primaryCatalog,
            SourceCatalog fillerCatalog,
            Collection<SourceCatalog> catalogs,
            MsaShutterConflictModel msaConflictModel,
            MsaSweetSpot msaSweetSpot,
            ManualConfigurationModel manualConfigurationModel
    ) {
        // Edit windows are never matched to existing data. Each call fills a hidden or new window
        // with the given arguments.
        ConfigurationEditWindow confWindow = getEditWindow();
        if (confWindow != null) {
            confWindow.configureAndDisplay(context, configuration, exposure, pointingAndOrient, primaryCatalog, fillerCatalog, catalogs, msaConflictModel, msaSweetSpot, manualConfigurationModel);
        }
    }

    private ConfigurationViewWindow getViewWindow(
            PlannedConfiguration configuration,
            PlannedExposure exposure
    ) {
        if (sViewWins.isEmpty()) {
            // If no windows open, create a new window
            final ConfigurationViewWindow newWindow = new ConfigurationViewWindow();
            sViewWins.add(newWindow);
            return newWindow;
        } else {
            // Check if already configured for given exposure
            for (ConfigurationViewWindow confWin : sViewWins) {
                // Both the configuration and the exposure must be equal. A match is returned even
                // if that window is hidden, and the caller then redisplays it with the same data.
                if (confWin.getConfiguration().equals(configuration) && confWin.getExposure().equals(exposure)) {
                    return confWin;
                }
            }

            // If not, check for any windows that are not visible (closed)
            for (ConfigurationViewWindow confWin : sViewWins) {
                // A window that is not visible counts as closed. It is handed back to be filled
                // with the new configuration and exposure.
                if (!confWin.isVisible()) {
                    return confWin;
                }
            }

            // If no windows closed, check limit and possibly create a new window
            if (sViewWins.size() < MAX_WINS) {
                final ConfigurationViewWindow newWindow = new ConfigurationViewWindow();
                sViewWins.add(newWindow);
                return newWindow;
            } else {
                // Has a null parent, and %s is filled with MAX_WINS. Returning null makes
                // showViewWindow skip the window.
                TinaOptionPane.showMessageDialog(
                        null,
                        String.format("There is currently a limit of %s configuration views.\nPlease close one before opening another.", MAX_WINS));
                return null;
            }
        }
    }

    /**
     * Works like getViewWindow without the match step: use the list's first hidden window, else
     * create one while under MAX_WINS, else warn and return null.
     */
    private ConfigurationEditWindow getEditWindow() {
        if (sEditWins.isEmpty()) {
            // If no windows open, create a new window
            final ConfigurationEditWindow newWindow = new ConfigurationEditWindow();
            sEditWins.add(newWindow);
            return newWindow;
        } else {
            // Check for any windows that are not visible (closed)
            for (ConfigurationEditWindow confWin : sEditWins) {
                if (!confWin.isVisible()) {
                    return confWin;
                }
            }

            // If no windows closed, check limit and possibly create a new window
            if (sEditWins.size() < MAX_WINS) {
                final ConfigurationEditWindow newWindow = new ConfigurationEditWindow();
                sEditWins.add(newWindow);
                return newWindow;
            } else {
                TinaOptionPane.showMessageDialog(
                        null,
                        String.format("There is currently a limit of %s configuration views.\nPlease close one before opening another.", MAX_WINS));
                return null;
            }
        }
    }
}
