/*
 * Shows a single Plan as an embedded row of read-only summary fields. setPlan copies the plan's
 * name, score, APA, catalog name and its filler, driver, exposure and configuration counts into
 * these fields, then stores the plan itself. A Cosi constraint writes the name field back into the
 * stored plan, so editing the name renames the Plan object. getTypeName and getDomElement both
 * return null.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiAngleField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.angle.Angle;

import java.util.Optional;

import org.jdom2.Element;

public class PlanTde extends AbstractTinaDocumentElement {

    public static final String PLAN_NAME = "Plan";
    public static final String SCORE = "Score";
    public static final String NUM_SECONDARY = "# Secondary Sources";
    public static final String NUM_PRIMARY = "# Primary Sources";
    public static final String NUM_EXPS = "# Exposures";
    public static final String NUM_CONFIGS = "# Configs";
    public static final String SOURCE_CATALOG = "Plan Catalog";
    public static final String PLAN_APA = "Plan APA";
    
    /**
     * Starts with an empty Plan, so getPlan and getDescription have an object before setPlan is
     * called; it is not registered as a property.
     */
    private CosiObject<Plan> fPlan = new CosiObject<>(new Plan());
    private final TinaCosiStringField fPlanName = new TinaCosiStringField(this, PLAN_NAME, false);
    /**
     * Limited to the range from zero to 360 degrees.
     */
    private final CosiAngleField fPlanApa = new CosiAngleField(this, PLAN_APA, true, Angle.ZERO, Angle.degrees(360.0));
    private final TinaCosiStringField fSourceCatalogName = new TinaCosiStringField(this, SOURCE_CATALOG, false);
    /**
     * Score has a lower bound of 0.0 and no upper bound.
     */
    private final CosiConstrainedDouble fScore = new CosiConstrainedDouble(this, SCORE, false, 0.0, null);    
    private final CosiConstrainedInt fNumSecondary = new CosiConstrainedInt(this, NUM_SECONDARY, false, 0, null);
    private final CosiConstrainedInt fNumPrimary = new CosiConstrainedInt(this, NUM_PRIMARY, false, 0, null);
    private final CosiConstrainedInt fNumExps = new CosiConstrainedInt(this, NUM_EXPS, false, 0, null);
    private final CosiConstrainedInt fNumConfigs = new CosiConstrainedInt(this, NUM_CONFIGS, false, 0, null);

    public PlanTde() {
        setProperties(fPlanName, fScore, fNumSecondary, fNumPrimary, fNumExps, fNumConfigs, fPlanApa, fSourceCatalogName);
        setEmbedded(true);   
        Cosi.completeInitialization(this, PlanTde.class);
    }
    
    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }
    
    public Plan getPlan() {
        return  fPlan.get();
    }
    
    public void setPlan(Plan plan) {
        fPlanName.setValue(plan.getName());
        fScore.setValue(plan.getScore());
        // Secondary sources are counted from the plan's fillers, and primary sources from its
        // drivers.
        fNumSecondary.setValue(plan.getFillers().size());
        fNumPrimary.setValue(plan.getDrivers().size());
        fNumExps.setValue(plan.getExposures().size());
        fNumConfigs.setValue(plan.getConfigs().size());
        fPlanApa.set(plan.getApa());
        // A plan without a catalog leaves the catalog name null instead of failing.
        fSourceCatalogName.set(Optional.ofNullable(plan.getCatalog()).map(SourceCatalog::getName).orElse(null));
        fPlan.set(plan);
    }
    
    public String getDescription() {
        // Reads from the stored plan, not from the displayed fields.
        return getPlan().getDescription();
    }
    
    @CosiConstraint
    private void constraintSyncName() {
        // Guards against the holder being set to null.
        if (fPlan.get() != null) {
            // Copies the displayed name into the stored plan, so a renamed row renames the plan it
            // shows.
            fPlan.get().setName(fPlanName.get());
        }
    }
}
