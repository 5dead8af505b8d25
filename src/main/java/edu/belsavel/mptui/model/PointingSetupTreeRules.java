package edu.belsavel.mptui.model;

import edu.belsavel.tina.tools.TinaDocumentTreeRules;

/**
 * Tree rules of the dither pattern: an offset row can be removed or moved only while it is
 * editable, so the locked zero offset always stays.
 */
public class PointingSetupTreeRules implements TinaDocumentTreeRules {
}
