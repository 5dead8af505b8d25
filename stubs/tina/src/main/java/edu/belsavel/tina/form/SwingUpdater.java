/* Stand-in for the maker's tina framework: hands values read in CoSI constraints to Swing components. */
package edu.belsavel.tina.form;

import edu.belsavel.CoSI.Cosi;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

/**
 * Runs Swing work at once on the event thread or before the component is displayable, else via invokeLater (never
 * invokeAndWait: the event thread may wait for the CoSI lock); work a later update overtook is dropped.
 */
public final class SwingUpdater {

    private volatile Component fComponent;
    private final AtomicLong fSequence = new AtomicLong();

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
