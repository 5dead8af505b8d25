/*
 * Holds the editable values of one manually entered configuration: a name, a base pointing,
 * dispersion and cross-dispersion offsets in shutters, and a master-background flag, each exposed
 * through a getter and setter. Three further CosiBoolean flags (update, create, allow update) sit
 * beside these but are not added as form properties. getTypeName and getDomElement both return
 * null. Callers switch the pointing field, or both offsets together, between editable and locked.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.mptui.view.ManualConfigurationFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.util.coords.Coords;

import org.jdom2.Element;

public class ManualConfigurationModel extends AbstractTinaDocumentElement {

    // Fields labels
    public static final String CONFIGURATION = "Configuration";
    /**
     * These label strings double as the field names passed to each field's constructor.
     */
    public static final String NAME = "Configuration Name";
    public static final String POINTING = "Base Pointing";
    public static final String DISPERSION_OFFSET = "Dispersion Offset (Shutters)";
    public static final String CROSS_DISPERSION_OFFSET = "Cross-Dispersion Offset (Shutters)";
    public static final String MASTER_BACKGROUND = "Master Background";

    // Cosi Objects
    private final TinaCosiStringField fName = new TinaCosiStringField(this, NAME, true);
    private final CosiCoordinatesField fCoords = new CosiCoordinatesField(this, POINTING, false);
    private final CosiConstrainedDouble fDispersionOffset = new CosiConstrainedDouble(this, DISPERSION_OFFSET, false, null, null);
    /**
     * Despite its name, this field carries the cross-dispersion offset label.
     */
    private final CosiConstrainedDouble fSpatialOffset = new CosiConstrainedDouble(this, CROSS_DISPERSION_OFFSET, false, null, null);
    private final CosiBooleanField fMasterBackground = new CosiBooleanField(this, MASTER_BACKGROUND, false);
    /**
     * Defaults to false, like fCreateConfig, while fAllowUpdateConfig defaults to true.
     */
    private final CosiBoolean fUpdateConfig = new CosiBoolean(false);
    private final CosiBoolean fCreateConfig = new CosiBoolean(false);
    private final CosiBoolean fAllowUpdateConfig = new CosiBoolean(true);

    static {
        FormFactory.registerFormBuilder(ManualConfigurationModel.class, new ManualConfigurationFormBuilder());
    }

    public ManualConfigurationModel() {
        // Only these five fields are added as properties, so the three CosiBoolean flags are not
        // among them.
        addProperty(fName);
        addProperty(fCoords);
        addProperty(fDispersionOffset);
        addProperty(fSpatialOffset);
        addProperty(fMasterBackground);
        // Called last, after every property has been added.
        Cosi.completeInitialization(this, ManualConfigurationModel.class);
    }

    public String getName() {
        return fName.get();
    }

    public void setName(String name) {
        fName.set(name);
    }

    public Coords getCoords() {
        return fCoords.get();
    }

    public void setCoords(Coords coords) {
        fCoords.set(coords);
    }

    /**
     * Returns the boxed value, which can be null when no offset has been entered.
     */
    public Double getDispersionOffset() {
        return fDispersionOffset.get();
    }

    public void setDispersionOffset(Double dispersionOffset) {
        fDispersionOffset.set(dispersionOffset);
    }

    public Double getSpatialOffset() {
        return fSpatialOffset.get();
    }

    public void setSpatialOffset(Double spatialOffset) {
        fSpatialOffset.set(spatialOffset);
    }

    /**
     * Returns a primitive, so the field's Boolean value is unboxed here.
     */
    public boolean getMasterBackground() {
        return fMasterBackground.get();
    }

    public void setMasterBackground(boolean masterBackground) {
        fMasterBackground.set(masterBackground);
    }

    /**
     * True unless setAllowUpdateConfig(false) has been called, since the flag starts as true.
     */
    public boolean allowUpdateConfig() {
        return fAllowUpdateConfig.get();
    }

    public void setAllowUpdateConfig(boolean allowed) {
        fAllowUpdateConfig.set(allowed);
    }
    public boolean getUpdateConfig() {
        return fUpdateConfig.get();
    }

    public void setUpdateConfig(boolean update) {
        fUpdateConfig.set(update);
    }
    public boolean getCreateConfig() {
        return fCreateConfig.get();
    }

    public void setCreateConfig(boolean create) {
        fCreateConfig.set(create);
    }
    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }

    public void makePointingEditable(boolean editable) {
        this.fCoords.setEditable(editable);
    }
    /**
     * Both offsets are always switched together, so one cannot be locked while the other stays
     * editable.
     */
    public void makeOffsetsEditable(boolean editable) {
        this.fDispersionOffset.setEditable(editable);
        this.fSpatialOffset.setEditable(editable);
    }
}
