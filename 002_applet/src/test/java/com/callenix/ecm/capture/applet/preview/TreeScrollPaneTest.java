/*
 * Checks that the document tree and DocumentManager stay in step: the setup builds a first
 * document with pages a, b and c and an empty second document, which becomes current, and only
 * then creates the pane so both appear as nodes. Moves made through the pane must change page
 * order and the current page, while pages added or removed through DocumentManager must show in
 * the tree until the pane is destroyed.
 */
package com.callenix.ecm.capture.applet.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PageManager;

import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

public class TreeScrollPaneTest {

	private PageManager first;
	private PageManager second;
	private Page a, b, c;
	private TreeScrollPane pane;

	@Before
	public void twoDocuments() {
		DocumentManager.initialize();
		a = DocumentManager.addPage(1, true, "jpg", "a", "a", null, "ta", "UPLOAD");
		b = DocumentManager.addPage(2, true, "jpg", "b", "b", null, "tb", "UPLOAD");
		c = DocumentManager.addPage(3, true, "jpg", "c", "c", null, "tc", "UPLOAD");
		first = DocumentManager.getCurrentDocument();
		DocumentManager.createEmptyDocument();
		second = DocumentManager.getCurrentDocument();
		pane = new TreeScrollPane(139, 0);
	}

	private DefaultMutableTreeNode node(PageManager document) {
		// Finds a document's node by identity in the pane's map, failing the test when the
		// document has none.
		for (Map.Entry<DefaultMutableTreeNode, PageManager> entry : pane.nodeToDocumentMap.entrySet()) {
			if (entry.getValue() == document) {
				return entry.getKey();
			}
		}
		throw new AssertionError("no node for " + document.getDocumentName());
	}

	private DefaultMutableTreeNode page(PageManager document, int index) {
		// Child indexes are zero-based while PageManager.getPage is one-based, so page(first, 1)
		// is b, which first.getPage(2) held.
		return (DefaultMutableTreeNode) node(document).getChildAt(index);
	}

	@Test
	public void aPageDraggedOntoAnotherDocumentMovesThereAndIsShown() {
		assertEquals(3, node(first).getChildCount());
		assertEquals(0, node(second).getChildCount());
		pane.movePage(page(first, 1), node(second), 0);
		assertEquals(2, first.size());
		assertSame(a, first.getPage(1));
		assertSame(c, first.getPage(2));
		assertSame(b, second.getPage(1));
		assertEquals(2, node(first).getChildCount());
		assertEquals(1, node(second).getChildCount());
		// Dropping a page into another document makes that document current, with the dropped page
		// at position 1.
		assertSame(second, DocumentManager.getCurrentDocument());
		assertEquals(1, DocumentManager.getCurPage());
	}

	@Test
	public void aPageMovedDownItsOwnDocumentLandsWhereItWasDropped() {
		// dropped between b and c: after a page leaves, the later places move up by one
		pane.movePage(page(first, 0), node(first), 2);
		assertSame(b, first.getPage(1));
		assertSame(a, first.getPage(2));
		assertSame(c, first.getPage(3));
		// Page a now sits at position 2, and the current page follows it.
		assertEquals(2, DocumentManager.getCurPage());
	}

	@Test
	public void documentsReorderAndSubmittedOnesTakeNoPages() {
		// Index 2 under the root is past both documents, so first ends up last.
		pane.moveDocument(node(first), (DefaultMutableTreeNode) node(first).getParent(), 2, true);
		assertSame(second, DocumentManager.getAllDocuments().get(0));
		assertSame(first, DocumentManager.getAllDocuments().get(1));
		assertTrue(pane.isNodeMoveable(node(first)));
		assertTrue(pane.isNodeMoveable(page(first, 0)));
		first.setDocumentSubmitted(true);
		// Once submitted, a document node cannot be edited and its pages cannot be dragged; a
		// document still being submitted is not editable either.
		assertFalse(pane.docNodeIsEditable(node(first)));
		assertFalse(pane.isNodeMoveable(page(first, 0)));
		second.setDocumentBeingSubmitted(true);
		assertFalse(pane.docNodeIsEditable(node(second)));
		// the empty document is drawn as a leaf, after a page, with its own icon
		JTree tree = (JTree) pane.getViewport().getView();
		SpecializedTreeCellRenderer renderer = (SpecializedTreeCellRenderer) tree.getCellRenderer();
		renderer.getTreeCellRendererComponent(tree, page(first, 0), false, false, true, 1, false);
		renderer.getTreeCellRendererComponent(tree, node(second), false, false, true, 0, false);
		assertSame(renderer.submittingIcon, renderer.getLeafIcon());
	}

	@Test
	public void theTreeFollowsPagesAddedAndRemoved() {
		// The page goes to second, the current document since createEmptyDocument, and its node
		// gains a child.
		DocumentManager.addPage(1, true, "jpg", "d", "d", null, "td", "UPLOAD");
		assertEquals(1, node(second).getChildCount());
		DocumentManager.setCurrentDocument(first);
		DocumentManager.remove(1);
		assertEquals(2, node(first).getChildCount());
		pane.destroy();
		// After destroy the pane no longer follows removals, so the node still shows two pages
		// though the document now has one.
		DocumentManager.remove(1);
		assertEquals(2, node(first).getChildCount());
	}
}
