package edu.belsavel.mptui.model;

import edu.belsavel.mptui.api.MptUIContext;

/**
 * A planner section that follows the selected MptUIContext. contextSelected stores the context and
 * then calls updateFromContext, or updateOnNullContext when there is none.
 */
public interface MptUIModel {

    void contextSelected(MptUIContext context);

    MptUIContext getContext();

    void updateFromContext(MptUIContext context);

    void updateOnNullContext();
}
