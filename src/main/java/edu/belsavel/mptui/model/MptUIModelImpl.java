package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;

import org.jdom2.Element;

/**
 * Base of the planner sections. The context is held in CoSI, so constraints that read it run again
 * when another context is selected.
 */
public abstract class MptUIModelImpl extends AbstractTinaDocumentElement implements MptUIModel {

    private final CosiObject<MptUIContext> fContext = new CosiObject<>();

    @Override
    public void contextSelected(MptUIContext context) {
        fContext.set(context);
        if (context != null) {
            updateFromContext(context);
        } else {
            updateOnNullContext();
        }
    }

    @Override
    public MptUIContext getContext() {
        return fContext.get();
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
