/*
 * Builds a file-selection window around a JFileChooser and hands the chosen files back to the
 * calling thread. createAndShowPanel resets the static done flag, builds the frame through
 * getInstance, shows it on the event thread and polls done every 300 ms, then reads and clears
 * files. done becomes true only through a valid approval, a cancel or the window-closed listener.
 * propertyChange adds up the size of the selection, swaps two bars stacked at one spot and sets
 * underSizeLimit, which decides whether an approval is accepted. Most state is static, so each new
 * panel overwrites the settings of the last.
 */
package com.callenix.ecm.capture.panel;

import com.callenix.ecm.capture.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CapturePanel implements ActionListener, PropertyChangeListener {
    private static String windowTitle = "Choose File";
    private static final String DAH_TITLE = "Check Image Selector";
    private static final String SELECT_LABEL = "Select";
    private static final String PROMPT = "Select image and verify the image shown is the correct one.";

    /**
     * Filled on the event thread by a valid approval and read and cleared by the thread waiting in
     * createAndShowPanel, so null reaches the caller after a cancel, a close or a failed check.
     */
    static File[] files = null;
    static File file = null;
    /**
     * volatile so the polling loop in createAndShowPanel sees writes made on the event thread.
     */
    static volatile boolean done = false;

    private static JFrame frame;
    private JLayeredPane layeredPane = null;
    private JProgressBar okBar;
    private JProgressBar errorBar;
    /**
     * Byte limit on the combined size of the selection, 2 MB (2,097,152) until the constructor
     * replaces it.
     */
    private long fileSizeLimit = 2*1024*1024;
    /**
     * Starts false, so an approval made before propertyChange has first run is rejected as over
     * the limit.
     */
    private boolean underSizeLimit = false;

    private static String currentDirectory;
    private static CaptureImagePreview preview;
    private JFileChooser fileChooser;
    private static boolean multiFileSelect;
    private static List<String> fileTypesArray;
    private static boolean isPreview = false;

    private JComponent contentPane = null;
    /**
     * At most one decimal place, for example 12.345 formats as 12.3 and 5 as 5.
     */
    private static DecimalFormat dFormat = new DecimalFormat("#0.#");

    private static final double KB=1024.0;
    private static final double MB=KB*KB;
    private static final double GB=MB*KB;

    /**
     * Copies the options into the static fields read by setFileChooserConfig and isValidType. It
     * then lays out either a split pane with the preview and prompt on the left and the chooser on
     * the right, or the chooser alone.
     */
    public CapturePanel(String currentDirectory, boolean multiFileSelect, List<String> fileTypesArray, boolean isPreview, long fileSizeLimit) {
        CapturePanel.currentDirectory = currentDirectory;
        CapturePanel.fileTypesArray = fileTypesArray;
        CapturePanel.multiFileSelect = multiFileSelect;
        CapturePanel.isPreview = isPreview;
        this.fileSizeLimit = fileSizeLimit;

        if(isPreview) {
            contentPane = new JSplitPane();
            preview = new CaptureImagePreview();
            JScrollPane sim = new JScrollPane(preview);
            JPanel flabel = new JPanel();
            flabel.add(new JLabel(PROMPT));
            JPanel fleft = new JPanel(new BorderLayout());
            fleft.add(flabel, BorderLayout.NORTH);
            
            fleft.add(sim, BorderLayout.CENTER);
            // The left side is the preview width plus 3 pixels by its height, 403 by 200 by
            // default.
            fleft.setPreferredSize(new Dimension(preview.xDim + 3, preview.yDim));
            ((JSplitPane)contentPane).setLeftComponent(fleft);

            JPanel fright = new JPanel(new BorderLayout());

            // preview has to exist before this call, because setFileChooserConfig registers it
            // with the chooser when isPreview is set.
            buildLayeredFileChooser();
            fright.add(layeredPane);
            ((JSplitPane)contentPane).setRightComponent(fright);
        } else {
            contentPane = new JPanel(new BorderLayout());
            buildLayeredFileChooser();
            contentPane.add(layeredPane);
        }
    }

    /**
     * Places the chooser and two progress bars in a null-layout layered pane, with both bars at
     * the same bounds over the chooser's bottom-left corner; propertyChange later brings one of
     * them to the front.
     */
    private void buildLayeredFileChooser() {
        layeredPane = new JLayeredPane();
        layeredPane.setLayout(null);

        okBar = new JProgressBar();

        // Set before errorBar is created so only that bar picks up the red foreground; okBar was
        // built earlier with the default, which is put back for the bars made later.
        Object barForeground = UIManager.get("ProgressBar.foreground");
        UIManager.put("ProgressBar.foreground", new Color(240,20,20));
        errorBar = new JProgressBar();
        UIManager.put("ProgressBar.foreground", barForeground);


        // Creates the chooser, so it must run before fileChooser is added to the pane.
        setFileChooserConfig();
        layeredPane.add(fileChooser, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(errorBar, JLayeredPane.DRAG_LAYER);
        layeredPane.add(okBar, JLayeredPane.DRAG_LAYER);
        // okBar starts in front, and errorBar only shows once propertyChange finds the selection
        // too large.
        layeredPane.moveToBack(errorBar);
        layeredPane.moveToFront(okBar);

        errorBar.setMinimum(0);
        errorBar.setMaximum(100);
        // errorBar stays full all the time, so when it is raised it reads as a solid red banner.
        errorBar.setValue(100);
        errorBar.setBorderPainted(true);
        errorBar.setStringPainted(true);
        errorBar.setString("File Size Exceeded");

        okBar.setMinimum(0);
        // okBar counts in bytes, so propertyChange sets its value to the selected total in bytes.
        okBar.setMaximum((int)fileSizeLimit);
        okBar.setValue(0);
        okBar.setBorderPainted(true);
        okBar.setStringPainted(true);

        Insets insets = layeredPane.getInsets();
        Dimension fileChooserSize = new Dimension(500,326);
        Dimension barSize = new Dimension(265,23);
        fileChooser.setSize(fileChooserSize);
        okBar.setPreferredSize(barSize);
        errorBar.setPreferredSize(barSize);
        Insets fileChooserInsets = fileChooser.getInsets();
        // x adds the pane's and the chooser's left insets, and y puts the bar's bottom edge on the
        // chooser's bottom inset; with zero insets the bar covers x 0, y 303 (326 - 23), 265 by
        // 23.
        Rectangle barBounds = new Rectangle(
                insets.left + fileChooserInsets.left
            ,   fileChooserSize.height - barSize.height - fileChooserInsets.bottom
            ,   barSize.width
            ,   barSize.height
        );

        errorBar.setBounds(barBounds);
        okBar.setBounds(barBounds);
        layeredPane.setPreferredSize(fileChooserSize);
    }

    public JComponent getContentPane() {
        return contentPane;
    }

    /**
     * Sets the selection rules, sorts the requested extensions into category filters and attaches
     * the listeners.
     */
    private void setFileChooserConfig() {
        if(fileChooser == null) {
            fileChooser = new JFileChooser(new File(currentDirectory));
        }

        fileChooser.setApproveButtonText(SELECT_LABEL);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(multiFileSelect);
        fileChooser.setFileHidingEnabled(false);
        // With the accept-all filter turned off, the chooser offers only the filters added below.
        fileChooser.setAcceptAllFileFilterUsed(false);

        // A null type list becomes an empty one, so the loop adds no category filter and
        // isValidType later rejects every file.
        if(fileTypesArray == null) {
            fileTypesArray = new ArrayList<>();
        }

        List<String> imageTypeList = null;
        List<String> soundTypeList = null;
        List<String> videoTypeList = null;
        List<String> documentTypeList = null;
        List<String> miscTypeList = null;
        // Each extension goes into the first category it matches, ignoring case, and anything not
        // recognised goes to the miscellaneous list. A list is only created when a type lands in
        // it, so an empty category gets no filter.
        for( String fileType : fileTypesArray) {
            if ("jpeg".equalsIgnoreCase(fileType) || "jpe".equalsIgnoreCase(fileType)
                    || "jpg".equalsIgnoreCase(fileType)
                    || "bmp".equalsIgnoreCase(fileType)
                    || "giff".equalsIgnoreCase(fileType)
                    || "gif".equalsIgnoreCase(fileType)
                    || "tif".equalsIgnoreCase(fileType)
                    || "tiff".equalsIgnoreCase(fileType)) {
                imageTypeList = imageTypeList == null ? new ArrayList<String>() : imageTypeList;
                imageTypeList.add(fileType);
            }  else if("wav".equalsIgnoreCase(fileType)
                    || "wma".equalsIgnoreCase(fileType)
                    || "mp3".equalsIgnoreCase(fileType)) {
                soundTypeList = soundTypeList == null ? new ArrayList<String>() : soundTypeList;
                soundTypeList.add(fileType);
            } else if("doc".equalsIgnoreCase(fileType)
                    || "docx".equalsIgnoreCase(fileType)
                    || "pdf".equalsIgnoreCase(fileType)
                    || "xls".equalsIgnoreCase(fileType)
                    || "xlsx".equalsIgnoreCase(fileType)) {
                documentTypeList = documentTypeList == null ? new ArrayList<String>() : documentTypeList;
                documentTypeList.add(fileType);
            } else if("mp4".equalsIgnoreCase(fileType)
                    || "avi".equalsIgnoreCase(fileType)
                    || "mpeg".equalsIgnoreCase(fileType)
                    || "mpg".equalsIgnoreCase(fileType)
                    || "mov".equalsIgnoreCase(fileType)
                    || "wmv".equalsIgnoreCase(fileType)) {
                videoTypeList = videoTypeList == null ? new ArrayList<String>() : videoTypeList;
                videoTypeList.add(fileType);
            } else {
                miscTypeList = miscTypeList == null ? new ArrayList<String>() : miscTypeList;
                miscTypeList.add(fileType);
            }
        }

        // setFileFilter adds the filter to the chooser's choices and makes it current, so the last
        // one set, the combined Acceptable Files filter, is the one selected when the chooser
        // opens.
        if (imageTypeList != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(imageTypeList, "Image Files "));
        }

        if (documentTypeList != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(documentTypeList, "Document Files "));
        }

        if (soundTypeList != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(soundTypeList, "Sound Files "));
        }

        if (videoTypeList != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(videoTypeList, "Video Files "));
        }

        if (miscTypeList != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(miscTypeList, "Other Files "));
        }

        if (fileTypesArray != null) {
            fileChooser.setFileFilter(new CapturePanelFilter(fileTypesArray, "Acceptable Files "));
        }

        fileChooser.setFileView(new CaptureFileView());
        if(isPreview) {
            preview.listenTo(fileChooser);
        }

        // This panel takes both roles: property changes drive the size bars and actions drive
        // approve and cancel.
        fileChooser.addPropertyChangeListener(this);
        fileChooser.addActionListener(this);
    }

    /**
     * An approval is taken only if the last size check passed. Each selected file must then have a
     * listed extension and open for reading, and the first failure shows a dialog and leaves the
     * window open. A valid approval or a cancel sets done and disposes the frame, which releases
     * the wait in createAndShowPanel.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals(JFileChooser.APPROVE_SELECTION) && underSizeLimit) {
            files = fileChooser.getSelectedFiles();
            if (files.length == 0 && fileChooser.getSelectedFile() != null) {
                // single-selection mode leaves getSelectedFiles() empty
                files = new File[]{fileChooser.getSelectedFile()};
            }
            boolean errorOccured = false;
            for (File checkFile : files) {
                // The lowercased extension from getExtension must appear in fileTypesArray exactly
                // as stored.
                if (!isValidType(getExtension(checkFile))) {
                    JOptionPane.showMessageDialog(null, "Invalid file type", "Error", JOptionPane.ERROR_MESSAGE);
                    errorOccured = true;
                    break;
                }
                if (!canAccessFile(checkFile)) {
                    JOptionPane.showMessageDialog(null, "Unable to access file", "Error", JOptionPane.ERROR_MESSAGE);
                    errorOccured = true;
                    break;
                }
            }
            if (errorOccured) {
                // Cleared so that if the user then closes the window, createAndShowPanel returns
                // null and not the rejected selection.
                files = null;
            }
            done = !errorOccured;
        } else if (command.equals(JFileChooser.APPROVE_SELECTION) && !underSizeLimit) {
            JOptionPane.showMessageDialog(null, "Total file size exceeded", "Error", JOptionPane.ERROR_MESSAGE);
            done = false;
        } else if (command.equals(JFileChooser.CANCEL_SELECTION)) {
            done = true;
        }
        if (done) {
            fileChooser.setSelectedFile(null);
            // dispose fires windowClosed, which sets done as well.
            frame.dispose();
        }
    }

    /**
     * Returns the lowercased text after the last dot. It gives null for a directory, a name
     * without a dot, a name whose only dot is first, or a name ending in a dot. For example,
     * Scan.JPG gives jpg, .profile gives null and a. gives null.
     */
    public static String getExtension(File f) {
        String ext = null;
        String filename = f.getName();
        int indexOfPeriod = filename.lastIndexOf('.');

        if (f.isDirectory()) {
            ext = null;
        } else if (indexOfPeriod > 0 && indexOfPeriod < filename.length() - 1) {
            ext = filename.substring(indexOfPeriod+1).toLowerCase();
        }
        return ext;
    }

    private boolean isValidType(String extension) {
        if(!fileTypesArray.contains(extension)) {
            return false;
        }
        return true;
    }

    /**
     * Tests read access by opening a stream. Only FileNotFoundException, which FileInputStream
     * throws for a path that is missing, unreadable or a directory, counts as failure.
     */
    private boolean canAccessFile(File checkFile) {
        try (FileInputStream in = new FileInputStream(checkFile)) {
            // opened only to test read access
        } catch(FileNotFoundException fnfe) {
            return false;
        } catch(IOException ioe) {
            // the file was opened; only closing failed
        }

        return true;
    }

    /**
     * Builds a new frame holding a fresh CapturePanel's content; the local frame hides the static
     * field, which createAndShowPanel sets from the return value.
     */
    public static JFrame getInstance(String currentDirectory, boolean multiFileSelect, List<String> fileTypes, boolean isPreview, long fileSizeLimit) {
        //Create and set up the window.
        JFrame frame = new JFrame(windowTitle);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowListener() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Also covers closing from the title bar, so the waiting loop ends with whatever
                // files holds, normally null.
                done = true;
            }

            @Override public void windowActivated(WindowEvent e) {}
            @Override public void windowClosing(WindowEvent e) {}
            @Override public void windowDeactivated(WindowEvent e) {}
            @Override public void windowDeiconified(WindowEvent e) {}
            @Override public void windowIconified(WindowEvent e) {}
            @Override public void windowOpened(WindowEvent e) {}
        });

        //Create and set up the content pane.
        JComponent contentPane = new CapturePanel(currentDirectory, multiFileSelect, fileTypes, isPreview, fileSizeLimit).getContentPane();
        contentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(contentPane);

        return frame;
    }

    /**
     * @return T=successfully invoked/F=failed
     */
    public static boolean showWindow() {
        // Raises the frame last made by createAndShowPanel, and returns false only if none has
        // been made.
        Log.debug("CapturePanel.showFileSelect()");
        if (frame != null) {
            frame.toFront();
            return true;
        }
        return false;
    }


    /**
     * Create and show this panel as a standalone component.
     */
    public static File[] createAndShowPanel(String currentDirectory, boolean multiFileSelect, List<String> fileTypes, boolean isPreview, long fileSizeLimit, boolean checkTitle) {
        // windowTitle is static and never reset, so this title stays for every later window too.
        if (checkTitle) {
        	windowTitle = DAH_TITLE;
        }
        // Reset before the frame exists, so a value left by an earlier window cannot end the wait
        // at once.
        done = false;
        frame = getInstance(currentDirectory, multiFileSelect, fileTypes, isPreview, fileSizeLimit);

        // The frame is shown on the event thread, so this method must be called from another
        // thread; on the event thread the loop below would block it and the frame would never
        // appear.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                frame.toFront();
            }
        });

        // Polls every 300 ms; an interrupt is swallowed and the wait goes on.
        while (!done) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
                // no op, retry on next loop
            }
        }
        done = false;

        // Read and then cleared, so a later call cannot return this selection.
        File[] returnFiles = files;
        files = null;
        return returnFiles;
    }

	@Override
    public void propertyChange(PropertyChangeEvent e) {
        File currentSelection = fileChooser.getSelectedFile();
        File[] currentSelections = fileChooser.getSelectedFiles();
        long totalSize = 0;
        int count=0;
        if (currentSelections != null && currentSelections.length > 0) {
            for( File nFile : currentSelections) {
                count++;
                totalSize += nFile.length();
            }
        } else if (currentSelection != null) {
            count=1;
            totalSize = currentSelection.length();
        }

        // A total equal to the limit still counts as within it.
        if(totalSize <= fileSizeLimit) {
            underSizeLimit = true;
            double percent = 100 * ((double)totalSize)/fileSizeLimit;
            okBar.setString(dFormat.format(percent) + "% - " + sizeString(totalSize) + " selected");
            okBar.setValue((int)totalSize);
            layeredPane.moveToFront(okBar);
            layeredPane.moveToBack(errorBar);
            okBar.repaint();
        } else {
            underSizeLimit = false;
            layeredPane.moveToFront(errorBar);
            layeredPane.moveToBack(okBar);
        }
    }

    /**
     * Chosen once from fileSizeLimit on the first sizeString call, so every size is shown in the
     * limit's unit.
     */
    private String unit = null;
    private double divisor = KB;
    private String fileSizeLimitString = null;

    /**
     * The unit is the largest of GB or MB that the limit strictly exceeds, otherwise KB, so a
     * limit of exactly 1 MB is shown as 1024 KB.
     */
    private String sizeString(long length) {
        if(unit == null) {
            if(fileSizeLimit > GB) {
                unit = "GB";
                divisor = GB;
            } else if(fileSizeLimit > MB) {
                unit = "MB";
                divisor = MB;
            } else {
                unit = "KB";
                divisor = KB;
            }
            fileSizeLimitString = dFormat.format(((double)fileSizeLimit)/divisor) + " " + unit;
        }
        double lengthInUnits = ((double)length)/divisor;
        return dFormat.format(lengthInUnits) + " of " + fileSizeLimitString;
    }

    //to test createAndShowPanel()
    public static void main(String args[]) {
        // Opens a multi-select window on the home directory for jpg, pdf and bmp with a 2 MB limit
        // and no preview, and logs the first returned path.
        ArrayList<String> fileTypes = new ArrayList<>();
        fileTypes.add("jpg");
        fileTypes.add("pdf");
        fileTypes.add("bmp");

        File[] file = createAndShowPanel(System.getProperty("user.home"), true, fileTypes, false, 2L*1024*1024, false);
        if (file == null) {
        	Log.debug("operation cancelled");
        }
        else {
        	Log.debug("Invoked show gui. File: " + file[0].getAbsolutePath());
        }
    }
}
