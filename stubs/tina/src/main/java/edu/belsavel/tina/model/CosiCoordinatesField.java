/* Stand-in for the maker's tina framework: a sky coordinates field. */
package edu.belsavel.tina.model;

import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.util.coords.Coords;

public class CosiCoordinatesField extends CosiTinaField<Coords> {

    public CosiCoordinatesField(TinaDocumentElement owner, String name, boolean required) {
        super(owner, name, required);
        startValidation();
    }

    @Override
    protected Coords parse(String text) {
        return Coords.valueOf(text.trim());
    }

    @Override
    protected String describeInput() {
        return "\"RA Dec\" as hh:mm:ss.s +dd:mm:ss.s or decimal degrees";
    }
}
