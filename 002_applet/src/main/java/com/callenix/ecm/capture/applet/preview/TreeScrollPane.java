package com.callenix.ecm.capture.applet.preview;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.PageChangeEvent;
import com.callenix.ecm.capture.data.PageChangeListener;
import com.callenix.ecm.capture.data.PageManager;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree preview of the documents: a node for each document of DocumentManager under a hidden root,
 * each with a node for each of its pages. A page dragged onto a document that is not submitted
 * moves there, a document dragged among the others changes their order, and selecting a page node
 * makes its document current and shows that page.
 */
public class TreeScrollPane extends JScrollPane implements PreviewPane, PageChangeListener,
		TreeSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The document shown by each document node; page nodes are not in it.
	 */
	Map<DefaultMutableTreeNode, PageManager> nodeToDocumentMap = new HashMap<DefaultMutableTreeNode, PageManager>();

	private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Documents");
	private DefaultTreeModel model = new DefaultTreeModel(root);
	private JTree tree = new JTree(model);

	// Documents whose pages the user has folded away; others are shown open.
	private Set<PageManager> collapsed = new HashSet<PageManager>();

	private boolean reorderable = true;

	// Set while the tree follows DocumentManager, so that its own selection changes are not taken
	// for the user's.
	private boolean following = false;

	public TreeScrollPane(int pWidth, int pHeight) {
		super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setPreferredSize(new Dimension(pWidth, pHeight));
		// The documents are the top nodes the user sees.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setUI(new SpecializedTreeUI());
		tree.setCellRenderer(new SpecializedTreeCellRenderer(this));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setBackground(CaptureEnvironment.getInstance().previewBackgroundColor);
		tree.setDragEnabled(true);
		// ON_OR_INSERT lets a page drop onto a document node or between nodes.
		tree.setDropMode(DropMode.ON_OR_INSERT);
		tree.setTransferHandler(new PageTransferHandler(tree, this));
		tree.addTreeSelectionListener(this);
		setViewportView(tree);
		// Paired with the removal in destroy.
		DocumentManager.addPageChangeListener(this);
		reloadThumbs();
	}

	public boolean isDocumentNode(DefaultMutableTreeNode node) {
		// Children of the hidden root are documents, and their children are pages.
		return node.getParent() == root;
	}

	/**
	 * A document whose submission has neither started nor ended takes pages.
	 */
	public boolean docNodeIsEditable(DefaultMutableTreeNode node) {
		PageManager document = nodeToDocumentMap.get(node);
		return document != null && !document.isDocumentSubmitted() && !document.isDocumentBeingSubmitted();
	}

	/**
	 * Documents always move; pages move while reordering is allowed and their document is
	 * editable.
	 */
	public boolean isNodeMoveable(DefaultMutableTreeNode node) {
		if (isDocumentNode(node)) {
			return true;
		}
		// A page node's parent is always its document node.
		return reorderable && docNodeIsEditable((DefaultMutableTreeNode) node.getParent());
	}

	/**
	 * Moves a page to place index of the document of documentNode, and shows it there.
	 */
	public void movePage(DefaultMutableTreeNode page, DefaultMutableTreeNode documentNode, int index) {
		DefaultMutableTreeNode fromNode = (DefaultMutableTreeNode) page.getParent();
		PageManager from = nodeToDocumentMap.get(fromNode);
		PageManager to = nodeToDocumentMap.get(documentNode);
		int fromIndex = fromNode.getIndex(page);
		// within one document the page leaves its place first, so later places move up by one
		if (from == to && index > fromIndex) {
			index--;
		}
		from.movePage(fromIndex, to, index);
		// The source lost a page, so a current page past its end moves to its new last page: page
		// 3 of 3 becomes page 2 of 2.
		if (from.getCurPage() > from.getNumPages()) {
			from.setCurPage(from.getNumPages(), false);
		}
		// Made current before the rebuild, so the new tree selects within the target document.
		DocumentManager.setCurrentDocument(to);
		reloadThumbs();
		// The moved page is shown by its 1-based place, at most the last: dropping the first of
		// four pages at place 3 leaves index 2 and shows page 3.
		DocumentManager.setCurPage(Math.min(index, to.size() - 1) + 1);
	}

	/**
	 * Moves a document to place index among the documents, open or folded as it was.
	 */
	public void moveDocument(DefaultMutableTreeNode documentNode, DefaultMutableTreeNode parent,
			int index, boolean expanded) {
		List<PageManager> documents = DocumentManager.getAllDocuments();
		PageManager document = nodeToDocumentMap.get(documentNode);
		// As with pages, the document leaves its place first, so later places move up by one.
		if (index > documents.indexOf(document)) {
			index--;
		}
		documents.remove(document);
		// A drop past the end goes to the last place.
		documents.add(Math.min(index, documents.size()), document);
		// Recorded before the rebuild, so the dragged document then keeps the state it had when
		// dragged.
		rememberExpansion();
		if (expanded) {
			collapsed.remove(document);
		} else {
			collapsed.add(document);
		}
		rebuild();
	}

	/**
	 * Builds the tree anew from DocumentManager's documents and selects the current page.
	 */
	public void reloadThumbs() {
		rememberExpansion();
		rebuild();
	}

	/**
	 * Saves each document's open or folded state by document, since rebuild makes new nodes. A
	 * document without pages is a leaf and keeps its last state.
	 */
	private void rememberExpansion() {
		for (Map.Entry<DefaultMutableTreeNode, PageManager> entry : nodeToDocumentMap.entrySet()) {
			if (!entry.getKey().isLeaf()) {
				if (tree.isExpanded(new TreePath(entry.getKey().getPath()))) {
					collapsed.remove(entry.getValue());
				} else {
					collapsed.add(entry.getValue());
				}
			}
		}
	}

	private void rebuild() {
		// Selection changes made by the reload and the re-selection below are not the user's.
		following = true;
		try {
			root.removeAllChildren();
			nodeToDocumentMap.clear();
			for (PageManager document : DocumentManager.getAllDocuments()) {
				DefaultMutableTreeNode documentNode = new DefaultMutableTreeNode(document.getDocumentName());
				nodeToDocumentMap.put(documentNode, document);
				root.add(documentNode);
				for (int i = 1; i <= document.size(); i++) {
					documentNode.add(new DefaultMutableTreeNode("Page " + i));
				}
			}
			// reload folds every node, hence the expanding below.
			model.reload();
			for (Map.Entry<DefaultMutableTreeNode, PageManager> entry : nodeToDocumentMap.entrySet()) {
				if (!collapsed.contains(entry.getValue())) {
					tree.expandPath(new TreePath(entry.getKey().getPath()));
				}
			}
			selectCurrentPage();
		} finally {
			following = false;
		}
	}

	private void selectCurrentPage() {
		PageManager current = DocumentManager.getCurrentDocument();
		// Pages are 1-based; 0 or a page past the node's children clears the selection.
		int page = current == null ? 0 : current.getCurPage();
		for (Map.Entry<DefaultMutableTreeNode, PageManager> entry : nodeToDocumentMap.entrySet()) {
			if (entry.getValue() == current && page > 0 && page <= entry.getKey().getChildCount()) {
				TreePath path = new TreePath(((DefaultMutableTreeNode) entry.getKey().getChildAt(page - 1)).getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
				return;
			}
		}
		tree.clearSelection();
	}

	/**
	 * A page node chosen by the user makes its document current and shows that page.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
		// Skips programmatic changes, deselections, the hidden root and document nodes.
		if (following || !event.isAddedPath() || node.getParent() == null || isDocumentNode(node)) {
			return;
		}
		DefaultMutableTreeNode documentNode = (DefaultMutableTreeNode) node.getParent();
		DocumentManager.setCurrentDocument(nodeToDocumentMap.get(documentNode));
		// The tree index is 0-based, while pages are 1-based.
		DocumentManager.setCurPage(documentNode.getIndex(node) + 1);
	}

	public void processPageChange(PageChangeEvent event) {
		// Only the selection follows the change; the nodes stay.
		following = true;
		try {
			selectCurrentPage();
		} finally {
			following = false;
		}
		repaint();
	}

	public void documentAdded(PageChangeEvent event) {
		reloadThumbs();
	}

	public void pageAdded(PageChangeEvent event) {
		reloadThumbs();
	}

	public void pageRemoved(PageChangeEvent event) {
		reloadThumbs();
	}

	/**
	 * The page's node goes with the pageRemoved event that follows; until then nothing is
	 * selected.
	 */
	public void removeSelection() {
		following = true;
		tree.clearSelection();
		following = false;
	}

	/**
	 * The tree shows no thumbnails, so a changed page image only needs a repaint.
	 */
	public void updateThumb() {
		repaint();
	}

	/**
	 * The tree shows no thumbnails; the page's node comes with the pageAdded event.
	 */
	public void preparePreview(String docName, String pageName) {
	}

	public void setReorderable(boolean param) {
		reorderable = param;
	}

	public JScrollPane getScrollPane() {
		return this;
	}

	public void destroy() {
		// Undoes both registrations made in the constructor.
		tree.removeTreeSelectionListener(this);
		DocumentManager.removePageChangeListener(this);
	}
}
