/*
 * Drag-and-drop handler for a JTree of documents and their pages, allowing moves only.
 * createTransferable records the dragged node, whether it is a document, and whether it is
 * expanded; canImport and importData read this state later. Documents may be dropped only on the
 * root. Pages may be dropped only on an editable document that sits directly under the root.
 * importData hands the move to TreeScrollPane and then clears the recorded source.
 */
package com.callenix.ecm.capture.applet.preview;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PageTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;
	private DefaultMutableTreeNode source = null;
    private JTree tree;
    private TreeScrollPane treePane;
    
    private boolean isDocumentNode;
    
    private boolean isExpanded;

	public PageTransferHandler(JTree tree, TreeScrollPane treePane) {
    	 this.treePane = treePane;
    	 this.tree = tree;
    	 isDocumentNode = false;
    	 isExpanded = false;
    }
    
    @Override
    protected Transferable createTransferable(JComponent comp) {
        // Stays null for nodes that cannot be moved, and a null transferable means Swing starts no
        // drag.
        TransferablePage t = null;
        // The dragged node comes from the current selection, not the mouse position, so a
        // selection must exist when the drag begins.
        source =
            (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();

        
	    if (treePane.isNodeMoveable(source)) {
	    	isDocumentNode = treePane.isDocumentNode(source);
	    	isExpanded = tree.isExpanded(tree.getSelectionPath());
	    	t = new TransferablePage();
	    } else {
	    	source = null;
	    }

	    return t;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    } 

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!support.isDataFlavorSupported(TransferablePage.nodeDataFlavor)) {
            return false;
        }
        if (!support.isDrop()) {
            return false;
        }

        JTree.DropLocation dl =
                    (JTree.DropLocation)support.getDropLocation();
        
        TreePath tp = dl.getPath();
        if (tp == null) {
        	return false;
        }
        DefaultMutableTreeNode dest =  (DefaultMutableTreeNode)tp.getLastPathComponent();
        
        if (dest == null) {
        	return false;
        }
        
        // documents drop onto the root, pages onto an editable document node
        boolean isRoot = dest.isRoot() ? true : false;
        // Example tree root > DocA > Page1: dropping on DocA qualifies when it is editable, but
        // dropping on Page1 does not, because Page1's parent is DocA and not the root.
        boolean isDestNodeChild = (!isRoot && treePane.docNodeIsEditable(dest) && 
                    ((DefaultMutableTreeNode)dest.getParent()).isRoot());
        
        return (isDocumentNode && isRoot) || (!isDocumentNode && isDestNodeChild);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        JTree.DropLocation dl =
                (JTree.DropLocation)support.getDropLocation();
        DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
        TreePath dest = dl.getPath();
        // A child index of -1 means the drop landed on the node itself rather than between its
        // children. The item is then appended, so a node with 3 children gives index 3.
        int pageIndex = dl.getChildIndex();
        if (pageIndex == -1) { 
        	pageIndex = dtm.getChildCount(dest.getLastPathComponent());
        }
        	
        
        DefaultMutableTreeNode parent =
            (DefaultMutableTreeNode) (dest.getLastPathComponent());
        
        if(source != null) {
        	if (isDocumentNode) {
        		treePane.moveDocument(source, parent, pageIndex, isExpanded);
        	} else {
        		treePane.movePage(source, parent, pageIndex);
        	}
        	// The source is cleared after the move, so a later drop without a fresh drag changes
        	// nothing. isExpanded is overwritten at the next drag.
        	source = null;
        	isDocumentNode = false;
        }
        return true;
    }

}
