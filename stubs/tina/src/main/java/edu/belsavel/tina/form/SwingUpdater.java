/* Stand-in for the maker's tina framework: hands values read in CoSI constraints to Swing components. */
package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

/**
 * A constraint reads its values and passes the Swing work to update(). On the event thread, or
 * while the component is not yet displayable, the work runs at once (without recording reads);
 * otherwise it goes through invokeLater (never invokeAndWait: the event thread may be waiting for
 * the CoSI lock). Work that a later update overtook is dropped.
 */
public final class SwingUpdater {

    private volatile Component fComponent;
    private final AtomicLong fSequence = new AtomicLong();

    /** component: what the work changes (null until known: the work then runs at once). */
    public SwingUpdater(Component component) {
        fComponent = component;
    }

    public void setComponent(Component component) {
        fComponent = component;
    }

    public void update(Runnable work) {
        long sequence = fSequence.incrementAndGet();
        Component component = fComponent;
        if (SwingUtilities.isEventDispatchThread() || component == null || !component.isDisplayable()) {
            Cosi.withoutDependencies(() -> {
                work.run();
                return null;
            });
        } else {
            SwingUtilities.invokeLater(() -> {
                if (fSequence.get() == sequence) {
                    work.run();
                }
            });
        }
    }
}
