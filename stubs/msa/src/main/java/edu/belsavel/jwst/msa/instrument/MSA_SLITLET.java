/* Stand-in for the maker's MSA instrument model: the slitlets, shutters opened together around a source. */
package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.libmpt.planner.rules.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.NodPattern;

import java.util.List;
import java.util.stream.Collectors;

/** Shutters along the spatial direction around the source's; nod patterns move the source among them, first is default. */
public enum MSA_SLITLET implements MsaSlitlet {
    ONE_SHUTTER("1 Shutter Slitlet", List.of(0), List.of(List.of(0))),
    TWO_SHUTTER("2 Shutter Slitlet", List.of(0, 1), List.of(List.of(0, 1))),
    THREE_SHUTTER("3 Shutter Slitlet", List.of(-1, 0, 1), List.of(List.of(-1, 0, 1), List.of(-1, 1))),
    FIVE_SHUTTER("5 Shutter Slitlet", List.of(-2, -1, 0, 1, 2),
            List.of(List.of(-2, -1, 0, 1, 2), List.of(-1, 0, 1), List.of(-2, 2)));

    private final String fLabel;
    private final List<Integer> fShutterOffsets;
    private final List<NodPattern> fNodPatterns;

    MSA_SLITLET(String label, List<Integer> shutterOffsets, List<List<Integer>> nodPatterns) {
        fLabel = label;
        fShutterOffsets = shutterOffsets;
        fNodPatterns = nodPatterns.stream().map(NodPattern::new).collect(Collectors.toUnmodifiableList());
    }

    @Override
    public int size() {
        return fShutterOffsets.size();
    }

    @Override
    public List<Integer> getShutterOffsets() {
        return fShutterOffsets;
    }

    @Override
    public List<NodPattern> getNodPatterns() {
        return fNodPatterns;
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
