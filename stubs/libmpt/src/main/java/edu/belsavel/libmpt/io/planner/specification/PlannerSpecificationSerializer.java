/* Stand-in for the maker's planner library: a planner specification as XML. */
package edu.belsavel.libmpt.io.planner.specification;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.GratingFilter;
import edu.belsavel.libmpt.planner.rules.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/** Writes every value of a specification; missing values are left out. */
public final class PlannerSpecificationSerializer {

    private final PlannerSpecification<?, ?> fSpecification;

    public PlannerSpecificationSerializer(PlannerSpecification<?, ?> specification) {
        fSpecification = specification;
    }

    /** Writes the specification as an XML document (UTF-8); the stream is flushed, not closed. */
    public void plannerSpecification(OutputStream out) {
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(toElement()), out);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Element toElement() {
        Element root = new Element("PlannerSpecification");
        PlannerSpecification<?, ?> spec = fSpecification;
        add(root, "PlanName", spec.getPlanName());
        add(root, "PlanAngle", spec.getPlanAngle());
        CandidateSpecification candidates = spec.getCandidates();
        if (candidates != null) {
            Element e = child(root, "CandidateLists");
            add(e, "Primaries", candidates.getPrimaries());
            add(e, "Fillers", candidates.getFillers());
        }
        SlitletSpecification<?, ?> slit = spec.getSlitSpecification();
        if (slit != null) {
            Element e = child(root, "SlitSetup");
            MsaSlitlet slitlet = slit.getSlitlet();
            if (slitlet != null) {
                add(e, "Slitlet", name(slitlet)).setAttribute("size", String.valueOf(slitlet.size()));
            }
            MsaSweetSpot sweetSpot = slit.getSweetSpot();
            if (sweetSpot != null) {
                add(e, "SweetSpot", name(sweetSpot)).setAttribute("margin", String.valueOf(sweetSpot.getMargin()));
            }
        }
        PointingSpecification pointing = spec.getPointingSpecification();
        if (pointing != null) {
            Element e = child(root, "PointingSetup");
            add(e, "Nod", pointing.getShouldNod());
            add(e, "NumberOfNods", pointing.getNumberOfNods());
            add(e, "DitherType", pointing.getDitherType());
            Element offsets = child(e, "DitherOffsets");
            for (InstrumentModel.ShutterOffset offset : pointing.getFixedDitherOffsets()) {
                child(offsets, "Offset").setAttribute("dispersion", String.valueOf(offset.getDispersionOffset()))
                        .setAttribute("spatial", String.valueOf(offset.getSpatialOffset()));
            }
            add(e, "PartiallyCompletedSources", pointing.isPartiallyCompletedSources());
            add(e, "MinimumDitherPoints", pointing.getMinimumDitherPoints());
        }
        GratingSpecification gratings = spec.getGratingSpecification();
        if (gratings != null) {
            Element e = child(root, "Gratings");
            add(e, "MultipleSourcesPerRow", gratings.getAllowContamination());
            for (GratingFilter gratingFilter : gratings.getGratings()) {
                child(e, "GratingFilter").setAttribute("grating", gratingFilter.getGrating().name())
                        .setAttribute("filter", String.valueOf(gratingFilter.getFilter()));
            }
            add(e, "MinimumSeparation", gratings.getMultiplexLimit());
        }
        SearchGridSpecification grid = spec.getSearchGridSpecification();
        if (grid != null) {
            Element e = child(root, "SearchGrid");
            add(e, "Center", grid.getSearchAreaCenter());
            add(e, "Width", grid.getSearchAreaWidth());
            add(e, "Height", grid.getSearchAreaHeight());
            add(e, "StepSize", grid.getSearchStepSize());
        }
        SearchParametersSpecification parameters = spec.getSearchParameters();
        if (parameters != null) {
            Element e = child(root, "SearchParameters");
            add(e, "UseWeights", parameters.getUseWeights());
            add(e, "MonteCarlo", parameters.getEnableMonteCarlo());
            add(e, "MonteCarloShuffles", parameters.getMonteCarloShuffles());
            add(e, "SpectralOverlapShutterOffsetMap", name(parameters.getSpectralOverlapShutterOffsetMap()));
            add(e, "SpectralOverlapThreshold", parameters.getSpectralOverlapThreshold());
            add(e, "NumberOfConfigurations", parameters.getNumberOfConfigurations());
            add(e, "IgnoreStuckOpen", parameters.getIgnoreStuckOpen());
        }
        return root;
    }

    private static Element child(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    private static String name(Object value) {
        return value == null ? null : value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
    }
    /** Adds an element holding the value's text; a null value adds nothing (and returns a detached element). */
    private static Element add(Element parent, String name, Object value) {
        Element child = new Element(name);
        if (value != null) {
            child.setText(value.toString());
            parent.addContent(child);
        }
        return child;
    }
}
