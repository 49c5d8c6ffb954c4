package com.callenix.ecm.capture.applet.preview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Interface to allow data to be transferred into and out of a program.
 * 
 * Custom FLavor object is generated for use in the DnD.
 */
public class TransferablePage implements Transferable {

    /**
     * The flavor is built from the DefaultMutableTreeNode class, so only flavors matching that
     * class are accepted.
     */
    static DataFlavor nodeDataFlavor = new DataFlavor(DefaultMutableTreeNode.class,
            DefaultMutableTreeNode.class.getSimpleName());


    public TransferablePage() {
    }

    /**
     * @see Transferable#getTransferData(DataFlavor)
     * @param flavor
     * @return
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        // A supported flavor still returns null, so receivers get no payload from this object.
        return null;
    }

    /**
     * @see Transferable#getTransferDataFlavors()
     * @return
     */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {nodeDataFlavor};
    }

    /**
     * @see Transferable#isDataFlavorSupported(DataFlavor)
     * @param flavor
     * @return
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return nodeDataFlavor.match(flavor);
    }

}
