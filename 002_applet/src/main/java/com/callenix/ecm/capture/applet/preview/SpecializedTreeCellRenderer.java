/*
 * Picks tree icons from a document's submission state and then lets DefaultTreeCellRenderer do the
 * painting. Nodes found in TreeScrollPane's node-to-document map get a submitting, submitted or
 * plain document icon for the open, closed and leaf states. Other nodes change only the leaf icon:
 * a document icon directly under the root, otherwise a page icon.
 */
package com.callenix.ecm.capture.applet.preview;

import com.callenix.ecm.capture.data.PageManager;
import com.callenix.ecm.capture.util.Log;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SpecializedTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

    /**
     * The icons are loaded from the classpath once per renderer instance, not once per cell.
     */
    ImageIcon pageIcon = new ImageIcon(getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/document.png"));
	
	ImageIcon documentIcon = new ImageIcon(getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/documents_stack.png"));
	ImageIcon submittedIcon = new ImageIcon(getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/documents_stack_checked.png"));
	ImageIcon submittingIcon = new ImageIcon(getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/documents_stack_time.png"));
	
	TreeScrollPane treeScrollPane = null;
	
	public SpecializedTreeCellRenderer(TreeScrollPane treeScrollPane)
	{
		super();
		this.treeScrollPane = treeScrollPane;
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) 
	{
		// One renderer serves every row, so icon setters persist between calls. The unmapped
		// branch sets only the leaf icon and keeps the open and closed icons from the last mapped
		// node.
		PageManager manager = this.treeScrollPane.nodeToDocumentMap.get(value);
		
		if(manager == null)
		{
			try
			{
				if (((DefaultMutableTreeNode) value).getParent() == tree.getModel().getRoot())
				{
					this.setLeafIcon(documentIcon);
				}
				else
				{
					this.setLeafIcon(this.pageIcon);
				}	
			}
			catch(Exception e)
			{
				Log.exception(e);
			}
		} 
		else if (manager.isDocumentBeingSubmitted()) {
			setOpenIcon(submittingIcon);
			setClosedIcon(submittingIcon);
			setLeafIcon(submittingIcon);
		} else if (manager.isDocumentSubmitted()) {
			setOpenIcon(submittedIcon);
			setClosedIcon(submittedIcon);
			setLeafIcon(submittedIcon);
		} else {
			setOpenIcon(documentIcon);
			setClosedIcon(documentIcon);
			setLeafIcon(documentIcon);
		}
		
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);
	}
}
