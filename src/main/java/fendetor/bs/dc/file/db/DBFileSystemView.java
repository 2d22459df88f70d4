/*
 * Builds and searches an in-memory tree of DBFileNode objects rooted at "/" that mirrors stored
 * file paths. appendDBFileNode adds a DBFileVO by walking its path segment by segment and creating
 * missing folder nodes, and findDBFileNode walks the same segments to look a node up. Both
 * normalize with DBFileStoreView.validatePathString, so they share the same path rules.
 */
package fendetor.bs.dc.file.db;

import java.util.ArrayList;
import java.util.List;

public class DBFileSystemView {
	private String dsName = null;
	private DBFileNode root = new DBFileNode("/", true);

	private DBFileSystemView(String dsName) {
		this.dsName = dsName;
	}

	public String getDsName() {
		return dsName;
	}

	/**
	 * Splits on slashes and drops empty or blank segments: "/a//b" gives "a" and "b".
	 */
	private List<String> splitFilePath(String filePath) {
		List<String> list = new ArrayList<String>();
		String[] strs = filePath.split("/");
		int count = (strs == null) ? 0 : strs.length;
		for (int i = 0; i < count; i++) {
			String theStr = strs[i].trim();
			if (theStr != null && theStr.length() > 0) {
				list.add(theStr);
			}
		}
		return list;
	}

	/**
	 * Linear scan of the direct children by exact name; returns the first match or null.
	 */
	private DBFileNode findChildNode(DBFileNode parentNode, String fileName) {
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

	/**
	 * Returns null as soon as a segment has no matching child.
	 */
	public DBFileNode findDBFileNode(String filePath) {
		String filePathn = DBFileStoreView.validatePathString(filePath);
		List<String> nameList = splitFilePath(filePathn);
		int count = nameList.size();
		DBFileNode theNode = root;
		for (int i = 0; i < count; i++) {
			String name = nameList.get(i);
			theNode = findChildNode(theNode, name);
			if (theNode == null) {
				break;
			}
		}
		return theNode;
	}

	/**
	 * Parent folders already in the tree are reused. Only the last segment takes the file's folder
	 * flag, and all intermediate segments are folders.
	 */
	public void appendDBFileNode(DBFileVO fileVO) {
		DBFileNode parentNode = root;
		String filePath = fileVO.getFilePath();
		filePath = DBFileStoreView.validatePathString(filePath);
		List<String> nameList = splitFilePath(filePath);
		int count = nameList.size();
		for (int i = 0; i < count; i++) {
			String name = nameList.get(i);
			DBFileNode node = null;
			if (i == (count - 1)) {
				node = new DBFileNode(name, fileVO.isFolder());
			} else {
				node = findChildNode(parentNode, name);
				if (node == null) {
					node = new DBFileNode(name, true);
				}
			}
			// add detaches a node from any earlier parent first, so a reused folder is moved to
			// the end of its parent's children.
			parentNode.add(node);
			parentNode = node;
		}
	}
}
