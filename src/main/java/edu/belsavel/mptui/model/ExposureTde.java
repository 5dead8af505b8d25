/*
 * Document element that shows one planned exposure of a plan. setExposure copies the exposure's
 * name, pointing in degrees and sexagesimal form, APA, grating/filter, target set size and total
 * weight into display fields, and keeps the exposure itself for callers such as getAladinLabel.
 * The plan number and the owning plan are fixed at construction. Each field is named by its column
 * header constant, and some headers use HTML line breaks.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.text.DecimalFormat;

import org.jdom2.Element;

public class ExposureTde extends AbstractTinaDocumentElement {

    public static final String PLAN_NUMBER = "<html>Plan<br>number";
    public static final String EXP_NAME = "Name";
    public static final String RA = "RA";
    public static final String DEC = "Dec";
    public static final String RAHMS = "RA (HMS)";
    public static final String DECDMS = "Dec (DMS)";
    public static final String APA = "APA";
    public static final String GRATING_FILTER = "<html>Grating/<br>Filter";
    public static final String TARGET_SET_SIZE = "<html>Target<br> set size";
    public static final String TOTAL_WEIGHT = "<html>Total<br> weight";

    /**
     * Always three integer digits and four decimals, so 5.5 shows as 005.5000 and 270.25 as
     * 270.2500.
     */
    private static final DecimalFormat apaFormat = new DecimalFormat("000.0000");

    /**
     * Starts with an empty PlannedExposure, which the constructor replaces through setExposure.
     */
    private CosiObject<PlannedExposure> fExposure = new CosiObject<>(new PlannedExposure());
    /**
     * Plan numbers have a lower bound of 1 and no upper bound.
     */
    private final CosiConstrainedInt fPlanNumber = new CosiConstrainedInt(this, PLAN_NUMBER, false, 1, null);
    private final TinaCosiStringField fExpName = new TinaCosiStringField(this, EXP_NAME, false);
    private final TinaCosiStringField fRa = new TinaCosiStringField(this, RA, false);
    private final TinaCosiStringField fDec = new TinaCosiStringField(this, DEC, false);
    private final TinaCosiStringField fRaHms = new TinaCosiStringField(this, RAHMS, false);
    private final TinaCosiStringField fDecDms = new TinaCosiStringField(this, DECDMS, false);
    private final TinaCosiStringField fGratingFilter = new TinaCosiStringField(this, GRATING_FILTER, false);
    /**
     * APA values are limited to the range 0.0 to 359.99 degrees.
     */
    private final CosiConstrainedDouble fApa = new CosiConstrainedDouble(this, APA, false, 0.0, 359.99, apaFormat);
    private final CosiConstrainedInt fTargetSetSize = new CosiConstrainedInt(this,TARGET_SET_SIZE, false, 0, null);
    private final CosiConstrainedInt fTotalWeight = new CosiConstrainedInt(this,TOTAL_WEIGHT, false, 0, null);
    private final Plan fPlan;

    public ExposureTde(PlannedExposure exposure, int planNumber, Plan plan) {
        addProperty(fPlanNumber);
        addProperty(fExpName);
        addProperty(fRa);
        addProperty(fDec);
        addProperty(fRaHms);
        addProperty(fDecDms);
        addProperty(fApa);
        addProperty(fGratingFilter);
        addProperty(fTargetSetSize);
        addProperty(fTotalWeight);

        // setExposure does not use fPlan, so it is safe to call before the plan is assigned below.
        setExposure(exposure);
        fPlanNumber.set(planNumber);
        setEmbedded(true);
        fPlan = plan;
        Cosi.completeInitialization(this, ExposureTde.class);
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
        return fPlan;
    }

    public Integer getPlanNumber() {
        return fPlanNumber.get();
    }

    public String getPlanName() {
        return fPlan.getName();
    }

    public PlannedExposure getExposure() {
        return fExposure.get();
    }

    public String getAladinLabel() {
        // The label is the exposure's name, read from the stored exposure rather than from the
        // name field.
        return getExposure().getName();
    }

    public void setExposure(PlannedExposure exposure) {
        fExpName.setValue(exposure.getName());
        // Pointing coordinates are in arcseconds; shown in degrees
        fRa.setValue(String.format("%.9g", exposure.getPointingAndOrient().getPointing().ra() / 3600.0));
        // %.9g keeps nine significant digits, so a declination of 36000 arcseconds shows as
        // 10.0000000.
        fDec.setValue(String.format("%.9g", exposure.getPointingAndOrient().getPointing().dec() / 3600.0));
        fRaHms.setValue(exposure.getPointingAndOrient().getPointing().getCoords().raToString(5));
        fDecDms.setValue(exposure.getPointingAndOrient().getPointing().getCoords().decToString(3));
        fApa.setValue(exposure.getPointingAndOrient().getApa().inDegrees());
        // String.valueOf writes "null" when the exposure has no grating/filter.
        fGratingFilter.setValue(String.valueOf(exposure.getGratingFilter()));
        fTargetSetSize.setValue(exposure.getTargetSet().size());
        // Total weight goes into an integer field, so the weight must already be an int.
        fTotalWeight.setValue(exposure.getTargetSetWeight());
        // The exposure is stored last, after every display field has been taken from it.
        fExposure.set(exposure);
    }

}
