/*
 * Builds a Swing frame whose main area is a card panel, switched by icon buttons on the left
 * between a full shutter view and a collapsed shutter view. The frame holds the exposure, pointing
 * and source sets that subclasses fill in and pass to fSvgPanel. Each catalog checkbox made by
 * createSourceCatalogSelection recomputes fDisplaySources from the exposure sources plus the
 * candidates of every checked catalog, then redraws. The closing keys hide the frame rather than
 * dispose it.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.view.TinaDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractConfigurationWindow extends JFrame {

    /**
     * Used both as the button label and as the card name, because a JButton with no explicit
     * action command reports its text as the command; CardLayout.show ignores a name with no card.
     */
    static final String SHUTTERS = "Shutters";
    static final String COLLAPSED = "Collapsed Shutters";

    private static final ImageIcon fShuttersIcon = new ImageIcon(ConfigurationViewWindow.class.getResource("/resources/images/ShuttersIcon.png"));
    private static final ImageIcon fCollapsedShuttersIcon = new ImageIcon(ConfigurationViewWindow.class.getResource("/resources/images/CollapsedShuttersIcon.png"));

    PlannedExposure fExposure;
    MsaShutterConflictModel fShutterConflictModel;
    ConfigurationMetaData fMetaData;
    PointingAndOrient fPointing;

    /**
     * Start as empty immutable sets, so a refresh before a subclass assigns them passes empty sets
     * rather than null.
     */
    Set<? extends Source> fExposureSources = ImmutableSet.of();
    Set<? extends Source> fPrimarySources = ImmutableSet.of();
    Set<? extends Source> fFillerSources = ImmutableSet.of();
    Set<? extends Source> fDisplaySources = ImmutableSet.of();

    ShutterViewPanel fSvgPanel;
    CollapsedShutterViewPanel fCollapsedPanel;

    private final CardLayout fMainLayout = new CardLayout();

    final JPanel fRootPanel = new JPanel(new BorderLayout());
    final JPanel fMainPanel = new JPanel(fMainLayout);
    /**
     * Three rows, of which the constructor fills two.
     */
    private final JPanel fIconsPanel = new JPanel(new GridLayout(3, 1));

    final JScrollPane fScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    AbstractConfigurationWindow(String title) {
        super(title);

        fIconsPanel.add(makeIconButton(SHUTTERS, fShuttersIcon));
        fIconsPanel.add(makeIconButton(COLLAPSED, fCollapsedShuttersIcon));

        fMainPanel.setPreferredSize(new Dimension(620, 400));
        fScroll.setPreferredSize(new Dimension(100, 100));

        Box contentPanel = Box.createHorizontalBox();

        contentPanel.add(fIconsPanel);
        contentPanel.add(fMainPanel);

        fRootPanel.add(contentPanel, BorderLayout.CENTER);

        this.add(fRootPanel);

        setMinimumSize(new Dimension(820, 450));

        this.pack();

        TinaDialog.registerWindowClosingKeys(this, e -> setVisible(false));
    }

    public PlannedExposure getExposure() {
        return fExposure;
    }

    private JButton makeIconButton(String label, Icon icon) {
        JButton ret = new JButton(label, icon);
        ret.setHorizontalTextPosition(JButton.CENTER);
        ret.setVerticalTextPosition(JButton.BOTTOM);
        ret.setBorder(TinaConstants.BUTTONBORDER);
        ret.setFont(TinaConstants.BUTTONFONT);
        ret.setPreferredSize(new Dimension(140, 140));
        // The action command is the button label, which is the card name, so each button shows its
        // matching card.
        ret.addActionListener(e -> fMainLayout.show(fMainPanel, e.getActionCommand()));
        return ret;
    }

    protected PointingAndOrient getPointing() {
        return fPointing;
    }

    /**
     * Each call makes its own selectedSourceCatalogs set, shared only by the listeners of the
     * checkboxes made in that call.
     */
    JPanel createSourceCatalogSelection(Collection<SourceCatalog> sourceCatalogs) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        Set<SourceCatalog> selectedSourceCatalogs = new HashSet<>();
        for (SourceCatalog sourceCatalog : sourceCatalogs) {
            JCheckBox checkBox = new JCheckBox(sourceCatalog.getName());
            checkBox.addItemListener(l -> {
                if (l.getStateChange() == ItemEvent.SELECTED) {
                    selectedSourceCatalogs.add(sourceCatalog);
                } else {
                    selectedSourceCatalogs.remove(sourceCatalog);
                }
                // The full set is rebuilt on every toggle, so a source in two checked catalogs
                // appears once; with A{s1,s2} and B{s2,s3} both checked the result is {s1,s2,s3},
                // and unchecking A leaves {s2,s3}.
                Set<Source> selectedSources = selectedSourceCatalogs.stream().flatMap((s) -> s.getCandidates().stream())
                        .collect(Collectors.toSet());
                // Sets.union returns an unmodifiable view over both sets, not a copy.
                fDisplaySources = Sets.union(fExposureSources, selectedSources);
                // fSvgPanel must be assigned before any checkbox is toggled, or this call throws a
                // NullPointerException.
                fSvgPanel.refreshSources(getPointing(), fExposureSources, fPrimarySources, fFillerSources, fDisplaySources);

            });
            panel.add(checkBox);
        }
        return panel;
    }

}
