/*
 * Builds an in-memory tree of DBFileNode objects under a root folder node named "/" from file
 * records given as DBFileVO. appendDBFileNode walks a record's normalized path one segment at a
 * time, reusing existing folder nodes and creating missing ones, and findDBFileNode follows the
 * same segments to look up a node. The data source name is only stored and returned; the tree
 * itself does no database access.
 */
package uap.bs.dc.file.db;

import java.util.ArrayList;
import java.util.List;

import fendetor.bs.dc.file.db.DBFileNode;
import fendetor.bs.dc.file.db.DBFileVO;

public class DBFileSystemView {

	private DBFileNode root = new DBFileNode("/", true);

	private String dsName = null;

	private DBFileSystemView(String dsName) {
		this.dsName = dsName;
	}

	public String getDsName() {
		return this.dsName;
	}

	/**
	 * Segments are trimmed and blank ones are dropped, so "/a//b" yields [a, b].
	 */
	private List<String> splitFilePath(String filePath) {
		List<String> list = new ArrayList<String>();
		String[] strs = filePath.split("/");
		int count = strs == null ? 0 : strs.length;
		for (int i = 0; i < count; i++) {
			String theStr = strs[i].trim();
			if (theStr != null && theStr.length() > 0) {
				list.add(theStr);
			}
		}
		return list;
	}

	/**
	 * Linear scan with exact name matching; returns null when no child has the name.
	 */
	private DBFileNode findChildNode(DBFileNode parentNode, String fileName) {
		// find subnode
		int count = parentNode.getChildCount();
		DBFileNode retrNode = null;
		for (int i = 0; i < count; i++) {
			DBFileNode child = (DBFileNode) parentNode.getChildAt(i);
			String theName = child.getFileName();
			if (fileName.equals(theName)) {
				retrNode = child;
				break;
			}
		}
		return retrNode;
	}

	public DBFileNode findDBFileNode(String filePath) {
		filePath = DBFileStoreView.validatePathString(filePath);

		List<String> nameList = this.splitFilePath(filePath);

		int count = nameList.size();
		DBFileNode theNode = root;
		// Stops at the first missing segment, so the result is null whenever any part of the path
		// is absent.
		for (int i = 0; i < count; i++) {
			String name = nameList.get(i);
			theNode = findChildNode(theNode, name);
			if (theNode == null) {
				// can't find, end
				break;
			}
		}
		return theNode;
	}

	/**
	 * Parent folders already in the tree are reused; only the last segment takes the folder flag
	 * from the VO.
	 */
	public void appendDBFileNode(DBFileVO fileVO) {
		DBFileNode parentNode = this.root;

		String filePath = fileVO.getFilePath();
		filePath = DBFileStoreView.validatePathString(filePath);
		List<String> nameList = this.splitFilePath(filePath);

		int count = nameList.size();
		for (int i = 0; i < count; i++) {
			String name = nameList.get(i);
			DBFileNode node = null;

			// The last segment is always added as a new node without looking for an existing one
			// of the same name.
			if (i == count - 1) {
				node = new DBFileNode(name, fileVO.isFolder());
			} else {
				node = findChildNode(parentNode, name);
				if (node == null) {
					node = new DBFileNode(name, true);
				}
			}

			parentNode.add(node);
			parentNode = node;
		}
	}
}
