/*
 * Holds one dither offset as two integer cells and turns them into an
 * InstrumentModel.ShutterOffset. Both cells are set in the constructor before CoSI initialization
 * completes, and the row is embedded in its table.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;

import org.jdom2.Element;

/**
 * One row of the dither pattern table: an offset in whole shutters along and across dispersion.
 */
public class ShutterOffsetTde extends AbstractTinaDocumentElement {

    public static final String DISPERSION = "Dispersion (shutters)";
    public static final String CROSS_DISPERSION = "Cross-Dispersion (shutters)";

    private final CosiConstrainedInt fDispersion = new CosiConstrainedInt(this, DISPERSION, true, null, null);
    private final CosiConstrainedInt fCrossDispersion = new CosiConstrainedInt(this, CROSS_DISPERSION, true, null, null);

    public ShutterOffsetTde(int dispersion, int crossDispersion) {
        setProperties(fDispersion, fCrossDispersion);
        fDispersion.set(dispersion);
        fCrossDispersion.set(crossDispersion);
        setEmbedded(true);
        Cosi.completeInitialization(this, ShutterOffsetTde.class);
    }

    /**
     * An empty cell counts as no offset.
     */
    public InstrumentModel.ShutterOffset getShutterOffset() {
        // Each cell is checked for null before unboxing, so cells (2, empty) give the offset (2,
        // 0).
        return new InstrumentModel.ShutterOffset(
                fDispersion.get() == null ? 0 : fDispersion.get(),
                fCrossDispersion.get() == null ? 0 : fCrossDispersion.get());
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public Element getDomElement() {
        return null;
    }
}
