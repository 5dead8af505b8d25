package edu.belsavel.mptui.model;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

/**
 * Supplied by the host: computes the true angle to target for a pointing and V3 position angle, or
 * says why the angle is not available (the Left text).
 */
public interface AngleAvailabilityService {

    /**
     * Used until the host supplies its service: it computes nothing.
     */
    AngleAvailabilityService DISABLED = new AngleAvailabilityService() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public Either<String, Angle> calculateTheta(Coords pointing, Angle v3pa) {
            return Either.left("The angle service is disabled.");
        }
    };

    boolean isEnabled();

    Either<String, Angle> calculateTheta(Coords pointing, Angle v3pa);
}
