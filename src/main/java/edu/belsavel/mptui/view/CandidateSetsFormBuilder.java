/*
 * Lays out the primary and filler candidate list editors with their labels; each nextLine ends a
 * row, so each editor sits on its own row, primary first.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.CandidateSets;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The primary and filler candidate list selectors.
 */
public class CandidateSetsFormBuilder extends TinaFormBuilder<CandidateSets> {

    @Override
    protected void appendEditors() {
        appendEditorAndLabel(CandidateSets.PRIMARY_CANDIDATE_SET, 1);
        nextLine();
        appendEditorAndLabel(CandidateSets.FILLER_CANDIDATE_SET, 1);
        nextLine();
    }
}
