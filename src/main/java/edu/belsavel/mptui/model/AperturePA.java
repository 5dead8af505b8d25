/*
 * Form model for a planned aperture position angle (APA) that derives an angle to target, theta.
 * Theta is computed only when an APA, a pointing and an enabled angle service are all present: the
 * APA is converted to a V3 PA and given to the service. The computation runs inside a constraint,
 * synchronously in batch mode off the event thread and otherwise on a one-off background thread.
 * fComputing is true while it runs, and results are written on the event thread. Other constraints
 * lock the APA field during a computation or when there is no pointing, and raise an error while
 * an APA has no theta.
 */
package edu.belsavel.mptui.model;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.mptui.view.AperturePaFormBuilder;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiAngleField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.jdom2.Element;

public class AperturePA extends AbstractTinaDocumentElement {

    public static final String APERTURE_PA = "Aperture PA";
    public static final String PLANNED = "Planned";
    /**
     * The APA field is in degrees; setRequired later ties its required and editable flags
     * together.
     */
    protected final CosiAngleField fPlannedApa = new CosiAngleField(this, APERTURE_PA, true, null, null, AngleUnits.DEGREES);

    private static final String THETA = "True Angle To Target";
    /**
     * Theta is derived state, not a document property; null means it has not been computed or the
     * computation failed.
     */
    private final CosiObject<Angle> fTheta = new CosiObject<>(null);
    private final CosiObject<Coords> fPointing = new CosiObject<>();
    private final CosiBoolean fComputing = CosiBoolean.make(false);
    /**
     * Starts as DISABLED, so no theta is computed until a real service is set.
     */
    private final CosiObject<AngleAvailabilityService> fAngleService = new CosiObject<>(AngleAvailabilityService.DISABLED);

    static {
        // Runs once, when the class loads, so every form for an AperturePA uses this builder.
        FormFactory.registerFormBuilder(AperturePA.class, new AperturePaFormBuilder<>());
    }

    public AperturePA(AngleAvailabilityService angleService) {
        // Guava throws NullPointerException here, so a missing service fails at construction
        // rather than later inside a constraint.
        Preconditions.checkNotNull(angleService);
        setAngleService(angleService);
        addProperty(fPlannedApa);
        Cosi.completeInitialization(this, AperturePA.class);
    }

    public void setRequired(boolean required) {
        fPlannedApa.setRequired(required);
        // cosiPlannedApaEditable also sets editability, from the computing flag and the pointing,
        // so the two can override each other.
        fPlannedApa.setEditable(required);
    }

    public CosiAngleField getPlannedApaField() {
        return fPlannedApa;
    }

    public Optional<Angle> getAperturePA() {
        return Optional.ofNullable(fPlannedApa.get());
    }

    public String getAperturePaAsSerializationString() {
        return fPlannedApa.getValueAsSerializationString();
    }

    public void setAperturePaFromSerializationString(String value) {
        fPlannedApa.setValueFromSerializationString(value);
    }

    public void setAperturePA(Angle angle) {
        fPlannedApa.set(angle);
    }

    public void setTheta(Angle theta) {
        fTheta.set(theta);
    }

    public Optional<Angle> getTheta() {
        return Optional.ofNullable(fTheta.get());
    }

    public void setPointing(Coords pointing) {
        fPointing.set(pointing);
    }

    public boolean isComputing() {
        return fComputing.get();
    }

    public String getTypeName() {
        return null;
    }

    public Element getDomElement() {
        return null;
    }

    private Optional<Coords> getPointing() {
        return Optional.ofNullable(fPointing.get());
    }

    @Override
    public String toString() {
        return APERTURE_PA;
    }

    public boolean thetaFailed() {
        // True whenever theta is absent while an APA exists and the service is enabled, whether
        // the service returned an error or a computation has not yet produced a value.
        return getAperturePA().isPresent() && !getTheta().isPresent() && getAngleService().isEnabled();
    }

    @CosiConstraint
    protected void cosiPlannedApaEditable() {
        // Locks the APA while theta is being computed, so the input cannot change during a run,
        // and until a pointing exists.
        fPlannedApa.setEditable(!isComputing() && hasPointing());
    }

    protected boolean hasPointing() {
        return fPointing.get() != null;
    }

    @CosiConstraint
    private void cosiComputeTheta() {
        // The background path sets fComputing before submitting, and clears it on the event
        // thread once computeTheta ends, however it ends.
        if (getAperturePA().isPresent() && getPointing().isPresent() && getAngleService().isEnabled()) {
            // In batch mode off the event thread the theta is computed synchronously
            if (AbstractTinaController.isBatchMode() && !SwingUtilities.isEventDispatchThread()) {
                // Runs on the calling thread and never sets fComputing, so the caller gets theta
                // before this returns.
                computeTheta();
            } else {
                fComputing.set(true);
                // Each run gets a new single-thread executor; shutting it down right after submit
                // still lets the submitted task run.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    try {
                        computeTheta();
                    } catch (RuntimeException e) {
                        // The angle service failed, or the pointing was cleared before this ran.
                        MessageLogger.getInstance().writeStackTrace(MessageLogger.ERROR, e);
                        // Posted to the event thread, like every other update to the fields made
                        // from this task.
                        SwingUtilities.invokeLater(() -> fTheta.set(null));
                    } finally {
                        // invokeLater runs tasks in the order they were posted, so this clear
                        // always follows the theta reset above.
                        SwingUtilities.invokeLater(() -> fComputing.set(false));
                    }
                });
                // Its thread ends once the task has run.
                executor.shutdown();
            }
        } else {
            fTheta.set(null);
        }
    }

    private void computeTheta() {
        // The chain is APA, then V3 PA through the MSA model, then an Either from the angle
        // service; getPointing().get() throws if the pointing was cleared after the constraint
        // checked it.
        getAperturePA()
                .map(apa -> MSA.getInstance().apaToV3pa(apa))
                .map(v3pa -> getAngleService().calculateTheta(getPointing().get(), v3pa))
                .ifPresent((Either<String, Angle> either) -> {
                    try {
                        // invokeAndWait blocks the worker until theta is applied; both callers
                        // reach it off the event thread, which invokeAndWait requires.
                        SwingUtilities.invokeAndWait(() -> {
                            try {
                                // A Left (error text) clears theta, so the APA shows as not
                                // feasible, and becomes an exception that is logged below.
                                either.apply(fTheta::set, s -> {
                                    fTheta.set(null);
                                    throw new RuntimeException(s);
                                });
                            } finally {
                                // Clears the flag as soon as the result lands, before the worker's
                                // own finally posts a second clear.
                                fComputing.set(false);
                            }
                        });
                    } catch (Exception e) {
                        // invokeAndWait wraps the exception thrown for a Left, so error text from
                        // the service is logged here and never reaches the catch in
                        // cosiComputeTheta.
                        MessageLogger.getInstance().writeStackTrace(MessageLogger.ERROR, e);
                    }
                });
    }

    @CosiConstraint(priority = 20)
    private void cosiThetaFailed() {
        // The diagnostic is tied to the APA field and follows thetaFailed each time this
        // constraint runs.
        DiagnosticManager.ensureDiagnostic(fPlannedApa, MptDiagnosticText.APA_DOES_NOT_HAVE_SUITABILITY, "", Severity.ERROR, thetaFailed());
    }

    public void setAngleService(AngleAvailabilityService angleService) {
        fAngleService.set(angleService);
    }

    private AngleAvailabilityService getAngleService() {
        return fAngleService.get();
    }

    public String getThetaAsSerializationString() {
        // Written with Angle.toString, or empty when there is no theta;
        // setThetaFromSerializationString reads it back as a number and a unit separated by a
        // space.
        return fTheta.get() != null ? fTheta.get().toString() : "";
    }

    public void setThetaFromSerializationString(String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            String[] data = value.split(" ");
            // A value with fewer than two space-separated parts is ignored and parts after the
            // second are dropped; a non-numeric first part makes parseDouble throw
            // NumberFormatException.
            if (data.length > 1) {
                fTheta.set(new Angle(Double.parseDouble(data[0]), AngleUnits.stringToValue(data[1])));
            }
        }
    }

}
