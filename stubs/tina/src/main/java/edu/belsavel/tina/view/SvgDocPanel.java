/* Stand-in for the maker's tina framework: a panel showing a live SVG document in a batik canvas, with zoom, pan, clicks and status. */
package edu.belsavel.tina.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * The document is built privately, then handed to an always-dynamic canvas; later DOM changes go through makeChange.
 * The canvas applies no viewBox transform: the rendering transform alone maps document units to pixels.
 */
public abstract class SvgDocPanel extends JPanel {

    private static final String CUSTOM_CLICK = "customclick";
    /** The namespace batik gives events whose listeners were added without one. */
    private static final String XML_EVENTS_NAMESPACE = "http://www.w3.org/2001/xml-events";

    private static final int CLICK_TOLERANCE = 3;
    private static final double WHEEL_ZOOM_STEP = 1.2;

    protected final JSVGCanvas fSvgCanvas = new JSVGCanvas() {
        @Override
        protected AffineTransform calculateViewingTransform(String fragmentIdentifier, SVGSVGElement svgElement) {
            return new AffineTransform();
        }
    };
    protected Document svgDoc;
    protected final JLabel fStatusLabel = new JLabel(" ");
    /** Hidden until something is added to it. */
    protected final JPanel fControls = new JPanel(new FlowLayout(FlowLayout.LEFT)) {
        @Override
        protected void addImpl(Component comp, Object constraints, int index) {
            super.addImpl(comp, constraints, index);
            setVisible(true);
        }
    };
    protected final JButton fSaveButton = new JButton("Save SVG...");

    protected final Runnable fCreateDoc = this::createDocument;

    private final Object fChangeLock = new Object();
    private Document fDocWaiting;      // built, not yet handed to the canvas: changes run directly
    private List<Runnable> fPending;   // handed, update manager not started yet: changes wait here
    private int fDirectRuns;           // direct changes in progress; the hand-over waits for them
    private boolean fRendered;         // the first rendering of the current document is done
    private int fDownX, fDownY;        // client position of the last DOM mousedown
    private final PanZoom fPanZoom = new PanZoom();

    protected SvgDocPanel() {
        super(new BorderLayout());
        fControls.setVisible(false);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(fStatusLabel, BorderLayout.NORTH);
        bottom.add(fControls, BorderLayout.CENTER);
        bottom.add(fSaveButton, BorderLayout.EAST);
        add(fSvgCanvas, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        fSvgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                if (!fRendered) {
                    fRendered = true;
                    onRenderingReady();
                }
            }
        });
        fSvgCanvas.addUpdateManagerListener(new UpdateManagerAdapter() {
            @Override
            public void managerStarted(UpdateManagerEvent e) {
                flushPending(e.getSource() instanceof UpdateManager ? (UpdateManager) e.getSource() : fSvgCanvas.getUpdateManager());
            }
        });
        fSvgCanvas.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (fRendered) {
                    onRenderingReady();
                }
            }
        });
        updateInteractors();
    }

    /** Fills the fresh svgDoc; the root svg element already exists. */
    public abstract void populateSvgDocument();

    public abstract double getDocumentWidth();

    public abstract double getDocumentHeight();

    protected void onRenderingReady() {
        fitIntoPanel(fSvgCanvas.getWidth(), fSvgCanvas.getHeight(), getDocumentWidth(), getDocumentHeight(), 1.0, true);
    }

    protected void updateScalesAfterZoom() {
    }

    /** When true the mouse wheel zooms, a drag pans, and plain clicks are re-dispatched as customclick. */
    protected boolean enableZoom() {
        return true;
    }

    /** Centres the document in the canvas, filling it (both axes at the smaller scale with keepAspectRatio), times zoom. */
    public void fitIntoPanel(int canvasWidth, int canvasHeight, double docWidth, double docHeight, double zoom, boolean keepAspectRatio) {
        if (canvasWidth <= 0 || canvasHeight <= 0 || docWidth <= 0 || docHeight <= 0 || zoom <= 0) {
            return;
        }
        double sx = canvasWidth / docWidth;
        double sy = canvasHeight / docHeight;
        if (keepAspectRatio) {
            sx = sy = Math.min(sx, sy);
        }
        AffineTransform at = AffineTransform.getTranslateInstance(canvasWidth / 2.0, canvasHeight / 2.0);
        at.scale(sx * zoom, sy * zoom);
        at.translate(-docWidth / 2.0, -docHeight / 2.0);
        applyRenderingTransform(at);
    }

    /** Runs a DOM change directly while the canvas has no update manager for the document, else queues it. Never waits. */
    public void makeChange(Runnable change) {
        UpdateManager manager;
        synchronized (fChangeLock) {
            if (fDocWaiting == null && fPending != null) {
                fPending.add(change);
                return;
            }
            manager = fDocWaiting == null ? fSvgCanvas.getUpdateManager() : null;
            if (manager == null) {
                fDirectRuns++;
            }
        }
        if (manager != null) {
            manager.getUpdateRunnableQueue().invokeLater(change);
            return;
        }
        try {
            change.run();
        } finally {
            synchronized (fChangeLock) {
                fDirectRuns--;
            }
        }
    }

    public void updateInteractors() {
        fSvgCanvas.setEnableZoomInteractor(false);
        fSvgCanvas.setEnableImageZoomInteractor(false);
        fSvgCanvas.setEnablePanInteractor(false);
        fSvgCanvas.setEnableRotateInteractor(false);
        fSvgCanvas.setEnableResetTransformInteractor(false);
        fSvgCanvas.removeMouseListener(fPanZoom);
        fSvgCanvas.removeMouseMotionListener(fPanZoom);
        fSvgCanvas.removeMouseWheelListener(fPanZoom);
        if (enableZoom()) {
            fSvgCanvas.addMouseListener(fPanZoom);
            fSvgCanvas.addMouseMotionListener(fPanZoom);
            fSvgCanvas.addMouseWheelListener(fPanZoom);
        }
    }

    public static List<Node> nodeListAsList(NodeList nodes) {
        List<Node> ret = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            ret.add(nodes.item(i));
        }
        return ret;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        SwingUtilities.invokeLater(this::handOver);
    }

    private void createDocument() {
        Document doc = SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
        Element root = doc.getDocumentElement();
        root.setAttributeNS(null, "width", Double.toString(getDocumentWidth()));
        root.setAttributeNS(null, "height", Double.toString(getDocumentHeight()));
        root.setAttributeNS(null, "viewBox", "0 0 " + getDocumentWidth() + " " + getDocumentHeight());
        ((EventTarget) root).addEventListener("mousedown", this::recordMouseDown, false);
        ((EventTarget) root).addEventListener("click", this::redispatchClick, false);
        synchronized (fChangeLock) {
            svgDoc = doc;
            fDocWaiting = doc;
        }
        populateSvgDocument();
        if (isDisplayable()) {
            SwingUtilities.invokeLater(this::handOver);
        }
    }

    private void handOver() {
        Document doc;
        synchronized (fChangeLock) {
            doc = fDocWaiting;
            if (doc == null || !isDisplayable()) {
                return;
            }
            if (fDirectRuns > 0) {
                Timer retry = new Timer(20, e -> handOver());
                retry.setRepeats(false);
                retry.start();
                return;
            }
            fDocWaiting = null;
            fPending = new ArrayList<>();
            fRendered = false;
        }
        fSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        fSvgCanvas.setDocument(doc);
    }

    private void flushPending(UpdateManager manager) {
        synchronized (fChangeLock) {
            if (fPending == null || manager == null) {
                return;
            }
            fPending.forEach(manager.getUpdateRunnableQueue()::invokeLater);
            fPending = null;
        }
    }

    private void recordMouseDown(Event evt) {
        DOMMouseEvent mouse = (DOMMouseEvent) evt;
        fDownX = mouse.getClientX();
        fDownY = mouse.getClientY();
    }

    /** A click that did not move (not the end of a pan) becomes a customclick on the same target. */
    private void redispatchClick(Event evt) {
        DOMMouseEvent click = (DOMMouseEvent) evt;
        if (!enableZoom() || Math.abs(click.getClientX() - fDownX) > CLICK_TOLERANCE
                || Math.abs(click.getClientY() - fDownY) > CLICK_TOLERANCE) {
            return;
        }
        DOMMouseEvent custom = (DOMMouseEvent) ((DocumentEvent) svgDoc).createEvent("MouseEvents");
        custom.initMouseEventNS(XML_EVENTS_NAMESPACE, CUSTOM_CLICK, true, true,
                click.getView(), click.getDetail(), click.getScreenX(), click.getScreenY(),
                click.getClientX(), click.getClientY(), click.getButton(), null, click.getModifiersString());
        click.getTarget().dispatchEvent(custom);
    }

    private AffineTransform currentTransform() {
        AffineTransform at = fSvgCanvas.getRenderingTransform();
        return at == null ? new AffineTransform() : at;
    }

    private void applyRenderingTransform(AffineTransform at) {
        Runnable apply = () -> {
            fSvgCanvas.setRenderingTransform(at, true);
            updateScalesAfterZoom();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            apply.run();
        } else {
            SwingUtilities.invokeLater(apply);
        }
    }

    private final class PanZoom extends MouseAdapter {
        private Point fStart;
        private boolean fDragging;

        @Override
        public void mousePressed(MouseEvent e) {
            fStart = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
            fDragging = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (fStart == null) {
                return;
            }
            int dx = e.getX() - fStart.x;
            int dy = e.getY() - fStart.y;
            fDragging |= Math.abs(dx) > CLICK_TOLERANCE || Math.abs(dy) > CLICK_TOLERANCE;
            if (fDragging) {
                fSvgCanvas.setPaintingTransform(AffineTransform.getTranslateInstance(dx, dy));
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (fStart != null && fDragging) {
                AffineTransform at = AffineTransform.getTranslateInstance(e.getX() - fStart.x, e.getY() - fStart.y);
                at.concatenate(currentTransform());
                fSvgCanvas.setPaintingTransform(null);
                applyRenderingTransform(at);
            }
            fStart = null;
            fDragging = false;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            double factor = Math.pow(WHEEL_ZOOM_STEP, -e.getPreciseWheelRotation());
            AffineTransform at = AffineTransform.getTranslateInstance(e.getX(), e.getY());
            at.scale(factor, factor);
            at.translate(-e.getX(), -e.getY());
            at.concatenate(currentTransform());
            applyRenderingTransform(at);
        }
    }
}
